/*
 * Serves a read-only REST endpoint that returns every device the monitoring service lists, leaving
 * all data access to the injected service.
 */
package br.com.ixnezo.forestmonitor.controller;

import br.com.ixnezo.forestmonitor.model.Dispositivo;
import br.com.ixnezo.forestmonitor.service.MonitoramentoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/dispositivos")
public class DispositivoController {
    
    private final MonitoramentoService service;
    
    public DispositivoController(MonitoramentoService service) {
        this.service = service;
    }

    /**
     * GET /api/dispositivos always answers 200 with the list, even when it is empty, unlike the
     * readings query, which answers 204.
     */
    @GetMapping
    public ResponseEntity<List<Dispositivo>> listar() {
        return ResponseEntity.ok(service.listarTodosDispositivos());
    }
}

/*
 * Takes sensor readings over HTTP and hands them to the monitoring service, which decides whether
 * to persist each one. It also returns a device's readings, optionally bounded by start and end
 * dates. The service's boolean result changes only the message text, never the status code.
 */
package br.com.ixnezo.forestmonitor.controller;

import br.com.ixnezo.forestmonitor.dto.LeituraRecordDTO;
import br.com.ixnezo.forestmonitor.model.Leitura;
import br.com.ixnezo.forestmonitor.service.MonitoramentoService;

import java.time.LocalDate;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/leituras")
public class LeituraController {

    private final MonitoramentoService service;

    public LeituraController(MonitoramentoService service) {
        this.service = service;
    }

    @PostMapping
    public ResponseEntity<String> receberDados(@RequestBody LeituraRecordDTO dados) {
        // Both branches return 200, so a client can tell a saved reading from a duplicate only by
        // the body text, not by the status.
        boolean foiSalvo = service.registrarLeitura(dados);
        if (foiSalvo) return ResponseEntity.ok("Dados recebidos e persistidos com sucesso!");
        else return ResponseEntity.ok("Dados recebidos, mas ignorados (Duplicidade detectada).");
    }

    @GetMapping("/dispositivo/{id}")
    public ResponseEntity<List<Leitura>> buscarPorDispositivo(
            @PathVariable Long id,
            @RequestParam(required = false) LocalDate inicio,
            @RequestParam(required = false) LocalDate fim) {

        // An omitted inicio or fim reaches the service as null, and listarLeituras decides how a
        // missing bound is treated.
        List<Leitura> lista = service.listarLeituras(id, inicio, fim);
        
        // An empty result gives 204 No Content with no body rather than 200 with an empty array.
        if (lista.isEmpty()) return ResponseEntity.noContent().build();
        
        return ResponseEntity.ok(lista);
    }
}

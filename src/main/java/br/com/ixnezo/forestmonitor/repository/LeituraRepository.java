/*
 * Spring Data JPA repository for readings, with derived queries for the newest reading per device
 * and message ID, and for a device's readings overall or within a time window.
 */
package br.com.ixnezo.forestmonitor.repository;

import br.com.ixnezo.forestmonitor.model.Dispositivo;
import br.com.ixnezo.forestmonitor.model.Leitura;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LeituraRepository extends JpaRepository<Leitura, Long> {
    // Busca a leitura mais recente deste dispositivo com este msgId
    Optional<Leitura> findTopByDispositivoAndMsgIdOrderByDataHoraDesc(Dispositivo dispositivo, Integer msgId);

    List<Leitura> findByDispositivoId(Long dispositivoId);

    /**
     * Both bounds of the window are inclusive, and results come newest first.
     */
    List<Leitura> findByDispositivoIdAndDataHoraBetweenOrderByDataHoraDesc(Long dispositivoId, LocalDateTime inicio, LocalDateTime fim);
}

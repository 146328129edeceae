/*
 * Spring Data JPA storage for devices, with a derived lookup by MAC address returning an Optional.
 */
package br.com.ixnezo.forestmonitor.repository;

import br.com.ixnezo.forestmonitor.model.Dispositivo;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DispositivoRepository extends JpaRepository<Dispositivo, Long> {
    Optional<Dispositivo> findByMacAddress(String mac);


}

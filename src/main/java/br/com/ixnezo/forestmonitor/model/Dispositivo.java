/*
 * JPA entity for the dispositivos table, one row per sensor, keyed by a database-generated
 * identity id; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package br.com.ixnezo.forestmonitor.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "dispositivos")
public class Dispositivo {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private String macAddress;

  private String descricao;

  private Double latitude;

  private Double longitude;

}

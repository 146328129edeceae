/*
 * JPA entity stored in table leituras, one row per persisted reading, linked many-to-one to its
 * Dispositivo through column dispositivo_id. Lombok @Data generates its accessors, equals and
 * hashCode.
 */
package br.com.ixnezo.forestmonitor.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;

@Data
@Entity
@Table(name = "leituras")
public class Leitura {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private LocalDateTime dataHora;

  private Integer msgId;

  private Double temperaturaDht;

  private Double umidadeDht;

  private Double temperaturaBmp;

  private Double pressaoBmp;

  private Integer mq135;

  private String classificacao;

  private Integer codigoDetec;

  @ManyToOne
  @JoinColumn(name = "dispositivo_id")
  private Dispositivo dispositivo;

  /**
   * Sets dataHora from the server clock just before insert and overwrites any earlier value, so it
   * records persistence time rather than sensor time.
   */
  @PrePersist
  public void prePersist() {
    this.dataHora = LocalDateTime.now();
  }

}

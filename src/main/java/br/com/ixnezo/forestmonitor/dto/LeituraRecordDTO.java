/*
 * Carries one sensor message as posted in JSON. The @JsonProperty names map payload keys such as
 * temperaturaDHT or detec onto the Java component names, so renaming a component leaves the wire
 * format unchanged.
 */
package br.com.ixnezo.forestmonitor.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public record LeituraRecordDTO(
    String mac,
    Integer msgId,
    
    @JsonProperty("temperaturaDHT") Double temperaturaDht,
    @JsonProperty("umidadeDHT") Double umidadeDht,
    @JsonProperty("temperaturaBMP") Double temperaturaBmp,
    @JsonProperty("pressaoBMP") Double pressaoBmp,
    @JsonProperty("mq135") Integer mq135,
    
    // Mapeamento dos campos de detecção
    @JsonProperty("detec") String classificacao,
    @JsonProperty("codigo") Integer codigoDetec,
    @JsonProperty("tamanho") Integer tamanho
) {}

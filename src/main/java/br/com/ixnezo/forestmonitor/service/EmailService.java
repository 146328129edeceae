/*
 * Builds and sends a plain-text alert e-mail through the injected JavaMailSender, filling the
 * subject and body from the device MAC, the alert type and the coordinates. Any exception raised
 * while building or sending is caught and printed, so the caller gets no exception from it.
 */
package br.com.ixnezo.forestmonitor.service;

import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class EmailService {

    private final JavaMailSender mailSender;

    // Construtor para injetar o sender
    public EmailService(JavaMailSender mailSender) {
        this.mailSender = mailSender;
    }

    @Async // Roda em outra thread
    public void enviarAlertaPerigo(String mac, String tipoAlerta, Double lat, Double lon) {
        try {
            SimpleMailMessage message = new SimpleMailMessage();

            message.setFrom("noreply@painel.example");

            message.setTo("contato@painel.example");
            // A null tipoAlerta makes toUpperCase throw here; the catch below logs it and no mail
            // goes out.
            message.setSubject("🚨 ALERTA FLORESTA: " + tipoAlerta.toUpperCase());

            // The four values fill the %s slots in order, and missing coordinates are shown as
            // N/A.
            String corpo = String.format(
                    "⚠️ ALERTA DE SEGURANÇA DETECTADO ⚠️\n\n" +
                            "Tipo de Ocorrência: %s\n" +
                            "Dispositivo Sensor: %s\n\n" +
                            "Localização Estimada:\n" +
                            "Latitude: %s\n" +
                            "Longitude: %s\n\n" +
                            "Acesse o painel para mais detalhes:\n" +
                            "https://painel.example\n",
                    tipoAlerta,
                    mac,
                    (lat != null ? lat : "N/A"),
                    (lon != null ? lon : "N/A")
            );

            message.setText(corpo);

            mailSender.send(message);
            System.out.println("📧 E-mail de alerta enviado para contato@painel.example");

        } catch (Exception e) {
            // Loga o erro, mas não derruba a aplicação
            System.err.println("❌ Erro ao enviar e-mail: " + e.getMessage());
        }
    }
}

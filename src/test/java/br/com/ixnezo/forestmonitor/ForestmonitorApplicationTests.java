/*
 * Runs the ingestion and query endpoints end to end through MockMvc against a PostgreSQL test
 * database, while a GreenMail SMTP server on port 2525 catches alert mail. Each test starts from
 * empty tables, posts JSON readings through the enviar helpers, and then checks the plain-text
 * reply and what the repositories hold. recuarLeitura rewrites stored timestamps with SQL so
 * elapsed time can be simulated without waiting. The cases cover field mapping, one-time device
 * registration, duplicate suppression per device and msgId within 20 minutes, alert mail on a
 * nonzero code, date-range queries ordered newest first, and the device listing.
 */
package br.com.ixnezo.forestmonitor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ixnezo.forestmonitor.model.Dispositivo;
import br.com.ixnezo.forestmonitor.model.Leitura;
import br.com.ixnezo.forestmonitor.repository.DispositivoRepository;
import br.com.ixnezo.forestmonitor.repository.LeituraRepository;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "spring.datasource.url=jdbc:postgresql://localhost:5432/forestmonitor_test")
@AutoConfigureMockMvc
class ForestmonitorApplicationTests {

    /**
     * Exact reply bodies for a stored reading and for an ignored duplicate; content().string
     * compares the whole text, so changing either wording breaks most tests.
     */
    private static final String SALVO = "Dados recebidos e persistidos com sucesso!";
    private static final String DUPLICADO = "Dados recebidos, mas ignorados (Duplicidade detectada).";

    /**
     * Static, so one SMTP server on localhost:2525 serves every test in the class; the alert tests
     * only receive mail that the application sends to this port.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(2525, "localhost", "smtp"));

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private DispositivoRepository dispositivoRepository;

    @Autowired
    private LeituraRepository leituraRepository;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void limparBanco() {
        // Readings are deleted before devices, so no reading is left referring to a removed device
        // row; each call is one bulk delete that loads no entities.
        leituraRepository.deleteAllInBatch();
        dispositivoRepository.deleteAllInBatch();
    }

    /**
     * Duplicates also answer 200, so the body is the only way to tell a stored reading from an
     * ignored one.
     */
    private void enviar(String json, String resposta) throws Exception {
        mockMvc.perform(post("/api/leituras").contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(status().isOk())
                .andExpect(content().string(resposta));
    }

    /**
     * Builds a minimal payload with codigo 0, which sends no alert; the mac is spliced into the
     * JSON without escaping, so it must not contain quotes.
     */
    private void enviar(String mac, int msgId, String resposta) throws Exception {
        enviar("{\"mac\":\"" + mac + "\",\"msgId\":" + msgId + ",\"codigo\":0}", resposta);
    }

    /**
     * Moves every reading with this msgId on every device, which is harmless where the tests call
     * it.
     */
    private void recuarLeitura(int msgId, LocalDateTime dataHora) {
        jdbcTemplate.update("UPDATE leituras SET data_hora = ? WHERE msg_id = ?", dataHora, msgId);
    }

    @Test
    void leituraNovaMapeiaCamposERegistraDispositivoUmaVez() throws Exception {
        enviar("{\"mac\":\"AA:01\",\"msgId\":1,\"temperaturaDHT\":25.5,\"umidadeDHT\":80.0,"
                + "\"temperaturaBMP\":24.5,\"pressaoBMP\":1013.2,\"mq135\":300,"
                + "\"detec\":\"silencio\",\"codigo\":0,\"tamanho\":12}", SALVO);
        // A second reading from the same MAC must reuse the existing device, which singleElement
        // below checks.
        enviar("AA:01", 2, SALVO);

        assertThat(dispositivoRepository.findAll()).singleElement().satisfies(d -> {
            assertThat(d.getMacAddress()).isEqualTo("AA:01");
            assertThat(d.getDescricao()).isEqualTo("Novo Sensor Detectado");
        });
        List<Leitura> leituras = leituraRepository.findAll();
        assertThat(leituras).hasSize(2);
        // findAll gives no ordering, so the fully populated reading is picked out by msgId.
        Leitura leitura = leituras.stream().filter(l -> l.getMsgId() == 1).findFirst().orElseThrow();
        assertThat(leitura.getTemperaturaDht()).isEqualTo(25.5);
        assertThat(leitura.getUmidadeDht()).isEqualTo(80.0);
        assertThat(leitura.getTemperaturaBmp()).isEqualTo(24.5);
        assertThat(leitura.getPressaoBmp()).isEqualTo(1013.2);
        assertThat(leitura.getMq135()).isEqualTo(300);
        assertThat(leitura.getClassificacao()).isEqualTo("silencio");
        // The JSON fields detec and codigo are stored as classificacao and codigoDetec.
        assertThat(leitura.getCodigoDetec()).isZero();
        assertThat(leitura.getDataHora()).isNotNull();
    }

    @Test
    void mesmoMsgIdSoEIgnoradoNoMesmoDispositivoEmMenosDe20Minutos() throws Exception {
        enviar("AA:01", 7, SALVO);
        enviar("AA:01", 7, DUPLICADO);
        assertThat(leituraRepository.count()).isEqualTo(1);

        // The same msgId from another device counts as a new message and is stored, so the count
        // is now 2.
        enviar("BB:02", 7, SALVO);

        // Backdating exactly 20 minutes puts the reading outside the duplicate window, so the
        // resend is stored: 1 + 1 + 1 = 3 rows.
        recuarLeitura(7, LocalDateTime.now().minusMinutes(20));
        enviar("AA:01", 7, SALVO);
        assertThat(leituraRepository.count()).isEqualTo(3);
    }

    @Test
    void codigoDiferenteDeZeroEnviaAlertaComLocalizacaoOuNA() throws Exception {
        enviar("{\"mac\":\"AA:01\",\"msgId\":1,\"detec\":\"tiro\",\"codigo\":1}", SALVO);
        // Blocks for up to 5000 ms until one message has arrived.
        assertThat(greenMail.waitForIncomingEmail(5000, 1)).isTrue();
        // The device has no coordinates yet, so the body shows N/A for both.
        assertThat((String) greenMail.getReceivedMessages()[0].getContent())
                .contains("Dispositivo Sensor: AA:01", "Latitude: N/A", "Longitude: N/A");

        // The device was registered by the first reading; coordinates added now must appear in the
        // next alert.
        Dispositivo dispositivo = dispositivoRepository.findByMacAddress("AA:01").orElseThrow();
        dispositivo.setLatitude(-3.1);
        dispositivo.setLongitude(-60.02);
        dispositivoRepository.save(dispositivo);
        enviar("{\"mac\":\"AA:01\",\"msgId\":2,\"detec\":\"motosserra\",\"codigo\":2}", SALVO);

        // Waits until 2 messages in total have arrived, so index 1 is the motosserra alert.
        assertThat(greenMail.waitForIncomingEmail(5000, 2)).isTrue();
        MimeMessage mensagem = greenMail.getReceivedMessages()[1];
        assertThat(mensagem.getAllRecipients()[0].toString()).isEqualTo("contato@painel.example");
        // The subject carries the detec value in upper case: motosserra becomes MOTOSSERRA.
        assertThat(mensagem.getSubject()).isEqualTo("🚨 ALERTA FLORESTA: MOTOSSERRA");
        assertThat((String) mensagem.getContent()).contains("Latitude: -3.1", "Longitude: -60.02");
    }

    @Test
    void codigoZeroOuAusenteNaoEnviaAlerta() throws Exception {
        enviar("{\"mac\":\"AA:01\",\"msgId\":1,\"detec\":\"silencio\",\"codigo\":0}", SALVO);
        // A payload with no codigo at all must behave like codigo 0.
        enviar("{\"mac\":\"AA:01\",\"msgId\":2,\"detec\":\"silencio\"}", SALVO);

        assertThat(leituraRepository.count()).isEqualTo(2);
        assertThat(greenMail.waitForIncomingEmail(1000, 1)).isFalse();
    }

    @Test
    void leiturasDoDispositivoPorPeriodoDaMaisNovaParaAMaisAntiga() throws Exception {
        enviar("AA:01", 1, SALVO);
        enviar("AA:01", 2, SALVO);
        enviar("BB:02", 3, SALVO);
        // Reading 2 is moved two days back, so the range from three days ago to today holds both;
        // newest first gives msgId 1, then 2, and BB:02's msgId 3 is filtered out by device.
        recuarLeitura(2, LocalDateTime.now().minusDays(2));
        Long id = dispositivoRepository.findByMacAddress("AA:01").orElseThrow().getId();
        LocalDate hoje = LocalDate.now();

        mockMvc.perform(get("/api/leituras/dispositivo/" + id)
                        .param("inicio", hoje.minusDays(3).toString()).param("fim", hoje.toString()))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].msgId").value(1))
                .andExpect(jsonPath("$[1].msgId").value(2));

        // With no inicio or fim, the default window includes today's msgId 1 but not the reading
        // from two days ago.
        mockMvc.perform(get("/api/leituras/dispositivo/" + id))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].msgId").value(1));

        // A range from ten to five days back matches nothing, and the endpoint then answers 204
        // with an empty body instead of an empty array.
        mockMvc.perform(get("/api/leituras/dispositivo/" + id)
                        .param("inicio", hoje.minusDays(10).toString()).param("fim", hoje.minusDays(5).toString()))
                .andExpect(status().isNoContent())
                .andExpect(content().string(""));
    }

    @Test
    void listaDispositivosVaziaEDepoisDasLeituras() throws Exception {
        // With no devices the listing answers 200 with an empty JSON array, unlike the readings
        // query, which answers 204.
        mockMvc.perform(get("/api/dispositivos"))
                .andExpect(status().isOk())
                .andExpect(content().json("[]"));

        // Devices appear only because ingestion registers them, and both share msgId 1 yet are
        // stored because they are different devices.
        enviar("AA:01", 1, SALVO);
        enviar("BB:02", 1, SALVO);

        // containsInAnyOrder is used because the listing order is not asserted.
        mockMvc.perform(get("/api/dispositivos"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[*].macAddress").value(containsInAnyOrder("AA:01", "BB:02")));
    }
}

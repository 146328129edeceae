/*
 * Ingests sensor readings: each record is tied to the device found by its MAC address, or to a
 * newly saved one. It is then checked against that device's latest reading with the same message
 * ID and stored only if it is not a recent repeat. A stored record with a nonzero detection code
 * is passed to the e-mail service. The class also serves read queries for devices and their
 * readings, defaulting a missing date range to the current day.
 */
package br.com.ixnezo.forestmonitor.service;

import br.com.ixnezo.forestmonitor.dto.LeituraRecordDTO;
import br.com.ixnezo.forestmonitor.model.Dispositivo;
import br.com.ixnezo.forestmonitor.model.Leitura;
import br.com.ixnezo.forestmonitor.repository.DispositivoRepository;
import br.com.ixnezo.forestmonitor.repository.LeituraRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MonitoramentoService {

    private final DispositivoRepository dispositivoRepository;
    private final LeituraRepository leituraRepository;
    private final EmailService emailService;

    public MonitoramentoService(DispositivoRepository dispositivoRepository,
                                LeituraRepository leituraRepository,
                                EmailService emailService) {
        this.dispositivoRepository = dispositivoRepository;
        this.leituraRepository = leituraRepository;
        this.emailService = emailService;
    }

    @Transactional
    public boolean registrarLeitura(LeituraRecordDTO dto) {

        // An unknown MAC creates and saves a device first, inside the same transaction as the
        // reading.
        Dispositivo dispositivo = dispositivoRepository.findByMacAddress(dto.mac())
                .orElseGet(() -> criarNovoDispositivo(dto.mac()));

        // A brand-new device has no earlier readings, so its first record is never a duplicate.
        if (isLeituraDuplicada(dispositivo, dto.msgId())) {
            System.out.println("♻️ Leitura duplicada ou repetida em < 20min. Ignorando: MsgID " + dto.msgId());
            return false;
        }

        Leitura leitura = new Leitura();
        leitura.setMsgId(dto.msgId());
        leitura.setTemperaturaDht(dto.temperaturaDht());
        leitura.setUmidadeDht(dto.umidadeDht());
        leitura.setTemperaturaBmp(dto.temperaturaBmp());
        leitura.setPressaoBmp(dto.pressaoBmp());
        leitura.setMq135(dto.mq135());
        leitura.setClassificacao(dto.classificacao());
        leitura.setCodigoDetec(dto.codigoDetec());
        leitura.setDispositivo(dispositivo);

        leituraRepository.save(leitura);
        System.out.println("✅ Leitura salva com sucesso: MsgID " + dto.msgId());

        // Only a nonzero detection code raises an alert; the reading is already saved whether or
        // not the mail succeeds, since EmailService catches its own errors.
        if (dto.codigoDetec() != null && dto.codigoDetec() != 0) {
            System.out.println("🚨 ALERTA DETECTADO! Iniciando envio de e-mail...");

            // The classification text serves as the alert type, and the coordinates come from the
            // stored device, not from the reading.
            emailService.enviarAlertaPerigo(
                    dispositivo.getMacAddress(),
                    dto.classificacao(),
                    dispositivo.getLatitude(),
                    dispositivo.getLongitude()
            );
        }

        return true;
    }

    private boolean isLeituraDuplicada(Dispositivo dispositivo, Integer msgId) {
        // Busca a última leitura no banco deste dispositivo que tenha o mesmo ID
        Optional<Leitura> ultimaLeitura = leituraRepository.findTopByDispositivoAndMsgIdOrderByDataHoraDesc(dispositivo, msgId);

        if (ultimaLeitura.isPresent()) {
            LocalDateTime dataExistente = ultimaLeitura.get().getDataHora();
            LocalDateTime agora = LocalDateTime.now();
            // Calcula a diferença em minutos
            long minutosPassados = ChronoUnit.MINUTES.between(dataExistente, agora);

            // between truncates to whole minutes: 19 min 59 s gives 19, which counts as a
            // duplicate, while 20 min 0 s gives 20 and the reading is accepted as new.
            if (minutosPassados < 20) {
                return true;
            }
        }
        return false;
    }

    /**
     * A device seen for the first time gets only its MAC and a default description.
     */
    private Dispositivo criarNovoDispositivo(String mac) {
        Dispositivo novo = new Dispositivo();
        novo.setMacAddress(mac);
        novo.setDescricao("Novo Sensor Detectado");
        return dispositivoRepository.save(novo);
    }

    public List<Leitura> listarLeiturasPorDispositivo(Long idDispositivo) {
        return leituraRepository.findByDispositivoId(idDispositivo);
    }

    public List<Dispositivo> listarTodosDispositivos() {
        return dispositivoRepository.findAll();
    }

    public List<Leitura> listarLeituras(Long idDispositivo, LocalDate inicio, LocalDate fim) {
        if (inicio == null) inicio = LocalDate.now();
        if (fim == null) fim = LocalDate.now();

        LocalDateTime dataInicio = inicio.atStartOfDay();
        // LocalTime.MAX sets the end to 23:59:59.999999999, so the whole fim day is covered; with
        // both dates null, for example, the query returns today's readings, newest first.
        LocalDateTime dataFim = fim.atTime(LocalTime.MAX);

        return leituraRepository.findByDispositivoIdAndDataHoraBetweenOrderByDataHoraDesc(
                idDispositivo,
                dataInicio,
                dataFim);
    }

}

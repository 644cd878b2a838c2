package com.company.product.services.transporter.core.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import com.company.product.api.services.transporter.ScanAgentResponseDto;
import com.company.product.services.ContextTest;
import com.company.product.services.hypervisor.interfaces.VmSummaryProvider;
import com.company.product.services.hypervisor.model.HypervisorVm;
import com.company.product.services.rts.file.recovery.FileRecoveryService;
import com.company.product.services.rts.rts.core.upload.UploadResource;
import com.company.product.services.transporter.core.TransporterService;
import com.company.product.services.transporter.core.call.AddTransporterRequest;
import com.company.product.services.transporter.core.call.DiscoverTransporterRequest;
import com.company.product.services.transporter.core.call.UpdateTransporterRequest;
import com.company.product.services.transporter.core.exception.TransporterServiceException;
import com.company.product.services.transporter.transporterHost.model.StateInfo;
import com.company.product.services.transporter.transporterHost.model.TransporterHost;

class ManageTransporterOperationTest extends ContextTest {

    /**
     * Sends no id, so each call creates a new host. The host has the name "t-" plus its address,
     * port 9446 and the pre-shared key "key". The helper returns the entity from the response,
     * which the tests then change and read directly.
     */
    private TransporterHost add(String host) throws TransporterServiceException {
        return bean(ManageTransporterOperation.class).add(new AddTransporterRequest().setName("t-" + host).setHost(host)
                .setPort(9446).setPreSharedKey("key")).getTransporterHost();
    }

    @Test
    void addStoresANewHost() throws Exception {
        TransporterHost th = add("10.0.0.1");
        // Flushing writes the insert, and clearing drops the cached entity. Without this, the get
        // below would hand back th itself instead of the stored row.
        session.flush();
        session.clear();
        TransporterHost stored = session.get(TransporterHost.class, th.getId());
        assertEquals("10.0.0.1", stored.getHost());
        // A host added this way is expected to be GENERIC, to keep the pre-shared key in its
        // runtime info and to have no pending change.
        assertEquals(TransporterHost.TYPE.GENERIC, stored.getType());
        assertEquals("key", stored.getRuntimeInfo().getKey());
        assertEquals(StateInfo.CHANGE_STATUS.NONE, stored.getStateInfo().getChangeStatus());
    }

    @Test
    void addWithAnExistingIdEditsItAndEndsDebugLoggingAtTheEndOfTheDay() throws Exception {
        TransporterHost th = add("10.0.0.2");
        // A time other than midnight is used so both parts can be checked. The end date must
        // become 23:59:59.999 of that day, while the given time, 14:30:05, is kept separately as
        // the start time.
        DateTime date = new DateTime(2026, 12, 24, 14, 30, 5);
        // The request carries the id of th and no pre-shared key, so it edits the same entity; the
        // assertions read th without a reload.
        bean(ManageTransporterOperation.class).add(new AddTransporterRequest().setId(th.getId()).setName("renamed")
                .setHost("10.0.0.2").setPort(9446).setDisableDebugLoggingDate(date));
        assertEquals("renamed", th.getName());
        assertEquals(date.withTime(23, 59, 59, 999).toDate(), th.getDisableDebugLoggingDate());
        assertEquals("14:30:05", th.getDisableDebugLoggingDateStartTime().toString());
        assertNull(th.getRuntimeInfo().getKey());
    }

    @Test
    void updateOfAnEndpointWaitsAndRollbackRestoresIt() throws Exception {
        ManageTransporterOperation operation = bean(ManageTransporterOperation.class);
        // The capability flags are set on the entity, and the update request does not carry them.
        // The assertion below expects them to survive the update.
        TransporterHost th = add("10.0.0.3").setAllowVmwarevSphereCapability(true)
                .setAllowRepositoryManagementCapability(true).setMonitorAddressChanges(true);
        operation.update(new UpdateTransporterRequest().setId(th.getId()).setHost("10.0.0.4").setPort(9446).setLoadFactor(3));
        assertEquals("10.0.0.4", th.getHost());
        assertEquals(StateInfo.CHANGE_STATUS.CHANGE_PENDING, th.getStateInfo().getChangeStatus());
        assertTrue(th.getAllowVmwarevSphereCapability() && th.getAllowRepositoryManagementCapability() && th.getMonitorAddressChanges());
        // Rollback takes the entity, not a request. It must restore the previous host and leave no
        // changes in the state info.
        operation.rollback(th);
        assertEquals("10.0.0.3", th.getHost());
        assertFalse(th.getStateInfo().getChangeStatus().hasChanges());
    }

    @Test
    void addOrUpdateOfAnUnknownHostIsRefused() {
        // Long.MAX_VALUE serves as an id that no stored host has. An add with an id takes the edit
        // path, so it must refuse.
        assertThrows(TransporterServiceException.class, () -> bean(ManageTransporterOperation.class)
                .add(new AddTransporterRequest().setId(Long.MAX_VALUE).setHost("10.0.0.5").setPort(9446)));
        TransporterServiceException e = assertThrows(TransporterServiceException.class,
                () -> bean(ManageTransporterOperation.class).update(new UpdateTransporterRequest().setId(-5L)));
        assertEquals("The item does not exist.", e.getMessage());
    }

    @Test
    void scanAgentRegistersTheFirstAddressThatAnswersAndReportsTheOthers() throws Exception {
        save(new HypervisorVm("vm-1", "web", VmSummaryProvider.POWER_STATE.ON, List.of("127.0.0.2", "127.0.0.1")));
        save(new HypervisorVm("vm-2", "db", VmSummaryProvider.POWER_STATE.OFF, List.of("127.0.0.1")));
        save(new HypervisorVm("vm-3", "new", VmSummaryProvider.POWER_STATE.ON, List.of()));
        Map<String, TransporterService.VM_AGENT_STATE> states = new HashMap<>();
        Map<String, ScanAgentResponseDto> results = new HashMap<>();
        // The map must be mutable and starts at 0 for the job uuid. Each of the three scans is
        // expected to add one, giving 3.
        Map<String, Integer> counts = new HashMap<>(Map.of("job", 0));
        try (ServerSocket agent = new ServerSocket(9445, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread answer = new Thread(() -> {
                try (Socket s = agent.accept(); OutputStream out = s.getOutputStream()) {
                    out.write("agent-uuid 1.2 Linux\n".getBytes());
                } catch (IOException ignored) {
                    // the test fails on the missing registration
                }
            });
            answer.start();
            for (String vid : List.of("vm-1", "vm-2", "vm-3")) {
                bean(ManageTransporterOperation.class).scanAgent(new DiscoverTransporterRequest().setVid(vid).setJobUuid("job"),
                        states, results, counts);
            }
            // The join waits until the answer has been written, so the socket is closed after
            // that. If no scan ever connects, accept never returns and the test hangs here.
            answer.join();
        }
        // The host is looked up by the VM's vid. uniqueResult fails if vm-1 was registered more
        // than once.
        TransporterHost agentHost = (TransporterHost) session.createQuery("FROM TransporterHost WHERE vmVid = 'vm-1'").uniqueResult();
        assertEquals("127.0.0.1", agentHost.getHost());
        assertEquals("agent-uuid", agentHost.getRuntimeInfo().getUuid());
        assertEquals(TransporterHost.TYPE.VMAGENT, agentHost.getType());
        assertTrue(results.get("vm-1").getPingTransporterResponseDto().isAvailable());
        assertEquals("NO_INSTALLED_VM_AGENT", results.get("vm-2").getPingTransporterResponseDto().getError());
        assertEquals("NO_INSTALLED_VM_AGENT", results.get("vm-3").getPingTransporterResponseDto().getError());
        assertEquals(TransporterService.VM_AGENT_STATE.FINISHED, states.get("vm-3"));
        assertEquals(3, counts.get("job"));
    }

    @Test
    void scriptsAreUploadedRunAndRemovedThroughTheVmAgent() throws Exception {
        TransporterHost th = add("127.0.0.9");
        th.getRuntimeInfo().setOs("Linux");
        Path script = Files.createTempFile("hello", ".sh");
        // $(basename $0) prints the name of the file being run. The expected output therefore
        // depends on the uploaded copy being named hello.sh rather than the random temp file name.
        Files.writeString(script, "echo hello from $(basename $0)\n");
        UploadResource resource = new UploadResource(script.toString(), "hello.sh");
        ManageTransporterOperation operation = bean(ManageTransporterOperation.class);
        operation.uploadScriptViaVmAgent(th, resource);
        Path uploaded = FileRecoveryService.folderOf(th).resolve("hello.sh");
        assertTrue(Files.exists(uploaded));
        assertEquals("hello from hello.sh\n", operation.executeScriptViaVmAgent(th, resource));
        operation.removeScriptViaVmAgent(th, resource);
        // After removal, the copy in the host folder must be gone.
        assertFalse(Files.exists(uploaded));
        assertNotNull(th.getId());
    }
}

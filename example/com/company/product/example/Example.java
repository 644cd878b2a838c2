/*
 * Runs a fixed set of numbered jobs, J1 to J17, against services taken from a Spring context built
 * on SecurityConfiguration, and prints each outcome as a "job: result" line. main opens the
 * context once and passes five parts in turn to inTransaction. inTransaction gives each part the
 * factory's current Hibernate session inside a new transaction. Each part saves its own sample
 * rows, then calls the services and prints what they return or the message of the exception it
 * expects. For the tape parts, the part first registers a virtual drive or library with the plugin
 * service under the device's uuid.
 */
package com.company.product.example;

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
import java.util.function.Consumer;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.library.call.GetLibraryInfoResponse;
import com.company.product.api.services.transporter.ScanAgentResponseDto;
import com.company.product.plugin.tape.VirtualTapeCartridge;
import com.company.product.plugin.tape.VirtualTapeDrive;
import com.company.product.plugin.tape.VirtualTapeLibrary;
import com.company.product.services.SecurityConfiguration;
import com.company.product.services.authentication.user.model.User;
import com.company.product.services.hypervisor.interfaces.VmSummaryProvider;
import com.company.product.services.hypervisor.model.HypervisorVm;
import com.company.product.services.rts.rts.core.upload.UploadResource;
import com.company.product.services.security.role.core.model.Role;
import com.company.product.services.security.role.mining.RoleDataMiningDao;
import com.company.product.services.security.role.mining.call.GetRoleListRequest;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.AbstractTapeDeviceRequest.ERASE_TYPE;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.device.drive.core.TapeDrivePluginService;
import com.company.product.services.tape.device.drive.core.TapeDriveServiceException;
import com.company.product.services.tape.device.drive.core.call.EraseTapeCartridgeRequest;
import com.company.product.services.tape.device.drive.core.call.ScanTapeCartridgeRequest;
import com.company.product.services.tape.device.drive.core.model.TapeDrive;
import com.company.product.services.tape.device.drive.core.operation.EraseTapeCartridgeOperation;
import com.company.product.services.tape.device.drive.core.operation.ScanTapeCartridgeOperation;
import com.company.product.services.tape.device.library.core.TapeLibraryExceptionProcessingService;
import com.company.product.services.tape.device.library.core.TapeLibraryPluginService;
import com.company.product.services.tape.device.library.core.TapeLibraryService;
import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryBusyException;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tenant.core.model.Tenant;
import com.company.product.services.transporter.core.TransporterService;
import com.company.product.services.transporter.core.call.AddTransporterRequest;
import com.company.product.services.transporter.core.call.DiscoverTransporterRequest;
import com.company.product.services.transporter.core.call.UpdateTransporterRequest;
import com.company.product.services.transporter.core.exception.TransporterServiceException;
import com.company.product.services.transporter.core.operation.ManageTransporterOperation;
import com.company.product.services.transporter.transporterHost.model.TransporterHost;

/** Builds the Spring context, stores sample data and calls every job once; each part is rolled back. */
public class Example {

    /**
     * Static so that the parts, which are Consumer<Session> method references and receive only the
     * session, can still look up beans through it.
     */
    private static AnnotationConfigApplicationContext context;

    public static void main(String[] args) {
        context = new AnnotationConfigApplicationContext(SecurityConfiguration.class);
        // If a part throws, the parts after it never run and the exception leaves main, but the
        // finally still closes the context.
        try {
            inTransaction(Example::roles);
            inTransaction(Example::tapeErrors);
            inTransaction(Example::tapeDrive);
            inTransaction(Example::tapeLibrary);
            inTransaction(Example::transporters);
        } finally {
            context.close();
        }
    }

    private static void inTransaction(Consumer<Session> part) {
        Session session = context.getBean(SessionFactory.class).getCurrentSession();
        session.beginTransaction();
        try {
            part.accept(session);
            // flush sends the part's pending inserts and updates to the database, so SQL and
            // constraint errors surface here inside the try, before the rollback discards the
            // work.
            session.flush();
        } finally {
            // Runs on both outcomes; an exception from the part or from the flush still propagates
            // after the rollback.
            session.getTransaction().rollback();
        }
    }

    private static void print(String job, Object result) {
        // Uses string concatenation, so a null result prints as "null" and a collection prints
        // through its own toString.
        System.out.println(job + ": " + result);
    }

    private static void roles(Session session) {
        // Sample data: tenants t-acme and t-globex; a MASTER role and an ALL role with no tenant,
        // plus one NORMAL role per tenant; four users, of whom carol is DELETED, proxy is
        // HTTP_PROXY and alice holds two roles.
        Tenant acme = tenant(session, "t-acme", "Acme");
        Tenant globex = tenant(session, "t-globex", "Globex");
        Role admins = role(session, "Administrators", null, Role.TENANT_TYPE.MASTER);
        Role operators = role(session, "Acme operators", acme, Role.TENANT_TYPE.NORMAL);
        role(session, "Globex viewers", globex, Role.TENANT_TYPE.NORMAL);
        role(session, "Everyone", null, Role.TENANT_TYPE.ALL);
        user(session, "alice", User.STATE.ACTIVE, User.TYPE.LOCAL, admins, operators);
        user(session, "bob", User.STATE.ACTIVE, User.TYPE.LOCAL, operators);
        user(session, "carol", User.STATE.DELETED, User.TYPE.LOCAL, operators);
        user(session, "proxy", User.STATE.ACTIVE, User.TYPE.HTTP_PROXY, admins);
        // Writes the pending rows to the database before any DAO query runs.
        session.flush();

        RoleDataMiningDao dao = context.getBean(RoleDataMiningDao.class);
        print("J1 countRoles (all)", dao.countRoles(new GetRoleListRequest()));
        // numberUsers is passed as the sort column name, and setSortAsc(false) asks for the
        // reverse order.
        print("J2 getRoles (by users, descending)",
                dao.getRoles(new GetRoleListRequest().setSortColumnName("numberUsers").setSortAsc(false)));
        print("J2 getRoles (tenant t-acme, name 'acme')",
                dao.getRoles(new GetRoleListRequest().setTid("t-acme").setName("acme")));
        print("J3 getRolesForUserFilter(t-globex)", dao.getRolesForUserFilter("t-globex"));
        print("J2 getRoles (unknown sort column 'password', falls back to name)",
                dao.getRoles(new GetRoleListRequest().setSortColumnName("password")));
    }

    private static void tapeErrors(Session session) {
        // The saved library, drive at index 1 and cartridge AB0001 are the entities each
        // ErrorInfoRequest names; its second and fifth arguments stay null.
        TapeLibrary library = new TapeLibrary();
        library.setName("Library 1");
        session.save(library);
        TapeLibraryDrive drive = new TapeLibraryDrive();
        drive.setIndex(1);
        session.save(drive);
        TapeCartridge cartridge = new TapeCartridge();
        cartridge.setName("AB0001");
        session.save(cartridge);

        TapeLibraryExceptionProcessingService service = context.getBean(TapeLibraryExceptionProcessingService.class);
        // Three kinds of failure go through getErrorInfo for a SCAN action: a plugin TapeException
        // carrying a reason, a TapeLibraryBusyException, and an IllegalStateException, which is
        // neither of the other two.
        for (Throwable t : List.of(new TapeException().setReason(TapeConstants.REASON.DEVICE_REQUIRES_CLEANING),
                new TapeLibraryBusyException("busy"), new IllegalStateException("cable unplugged"))) {
            print("J4 getErrorInfo(" + t + ")", service.getErrorInfo(
                    new ErrorInfoRequest(t, null, library, drive, null, cartridge, ErrorInfoRequest.ACTION.SCAN)));
        }
        try {
            // Arguments in order: slot indexes 1 and 2, drive 1 holding AB0001, and no occupied
            // normal or mail slots.
            service.assertResponseOk(new GetLibraryInfoResponse(List.of(1, 2), Map.of(1, "AB0001"), Map.of(), Map.of()));
            print("J5 assertResponseOk (two slots)", "passed");
            // Every list and map is empty here; "passed" above prints only if the first call
            // returned, and the catch prints the TapeException's reason.
            service.assertResponseOk(new GetLibraryInfoResponse(List.of(), Map.of(), Map.of(), Map.of()));
        } catch (TapeException e) {
            print("J5 assertResponseOk (nothing reported)", "refused with " + e.getReason());
        }
    }

    private static String describe(TapeCartridge cartridge) {
        // Joins name, header uuid, status, state info and backup objects into one line, printed
        // after each tape scan and erase.
        return cartridge.getName() + " header " + cartridge.getUuid() + " " + cartridge.getStatus() + " "
                + cartridge.getStateInfo() + " " + cartridge.getBackupObjects();
    }

    private static void tapeDrive(Session session) {
        TapeDrive drive = new TapeDrive();
        drive.setName("Drive 1");
        // drive-1 is the key under which the VirtualTapeDrive is registered with
        // TapeDrivePluginService on the next lines.
        drive.setUuid("drive-1");
        session.save(drive);
        VirtualTapeDrive virtualDrive = new VirtualTapeDrive();
        context.getBean(TapeDrivePluginService.class).register(drive.getUuid(), virtualDrive);
        // Virtual tapes keyed by barcode, each with a header uuid and its list of backup objects.
        Map<String, VirtualTapeCartridge> tapes = Map.of(
                "AA0001", new VirtualTapeCartridge("AA0001", "header-1", List.of("web 2026-12-20", "db 2026-12-20")),
                "AA0002", new VirtualTapeCartridge("AA0002", "header-2", List.of("web 2026-12-21")));
        ScanTapeCartridgeOperation scan = context.getBean(ScanTapeCartridgeOperation.class);
        EraseTapeCartridgeOperation erase = context.getBean(EraseTapeCartridgeOperation.class);
        TapeCartridge first = null;
        try {
            for (String barcode : List.of("AA0001", "AA0002")) {
                TapeCartridge cartridge = new TapeCartridge();
                cartridge.setName(barcode);
                cartridge.setDrive(drive);
                session.save(cartridge);
                // The ternary keeps first once it is set, so it stays the AA0001 cartridge from
                // the first pass.
                first = first == null ? cartridge : first;
                // The matching virtual tape goes into the drive before the scan runs on the saved
                // cartridge.
                virtualDrive.insert(tapes.get(barcode));
                scan.run(new ScanTapeCartridgeRequest(cartridge));
                print("J6 scan " + barcode, describe(cartridge));
                // Pass one (AA0001) gets FULL and pass two (AA0002) gets QUICK, so both erase
                // types run.
                ERASE_TYPE type = cartridge == first ? ERASE_TYPE.FULL : ERASE_TYPE.QUICK;
                erase.run(new EraseTapeCartridgeRequest(cartridge, type, false));
                print("J7 " + type + " erase " + barcode, describe(cartridge));
            }
            // AA0002 was the last tape inserted, so this repeat scan of AA0001 is the call whose
            // refusal the catch below prints.
            scan.run(new ScanTapeCartridgeRequest(first));
        } catch (TapeDriveServiceException e) {
            print("J6 scan AA0001 while the drive holds AA0002", "refused: " + e.getMessage());
        } catch (Exception e) {
            // Any other failure is wrapped unchecked; it rolls back this part in inTransaction and
            // stops main before the transporter part.
            throw new IllegalStateException(e);
        }
    }

    /** A library of two drives, slots 0 to 2 and mail slot 3; BB0003 sits in drive 0 and BB0004 in the mail slot. */
    private static void tapeLibrary(Session session) {
        TapeLibrary library = new TapeLibrary();
        library.setName("Library 1");
        library.setUuid("library-1");
        session.save(library);
        // The 2 matches the two TapeLibraryDrive rows saved below; the virtual library is
        // registered under the uuid library-1.
        VirtualTapeLibrary virtualLibrary = new VirtualTapeLibrary(2);
        context.getBean(TapeLibraryPluginService.class).register(library.getUuid(), virtualLibrary);
        List<TapeCartridgeContainer> places = new java.util.ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Positions in places: i = 0 and 1 are drives 0 and 1, and i = 2 to 5 are slots 0 to 3
            // (index i - 2).
            TapeCartridgeContainer place = i < 2 ? new TapeLibraryDrive() : new TapeLibrarySlot();
            place.setIndex(i < 2 ? i : i - 2);
            place.setLibrary(library);
            if (i == 5) {
                ((TapeLibrarySlot) place).setType(TapeLibrarySlot.TYPE.MAIL_SLOT);
            }
            session.save(place);
            places.add(place);
        }
        // The values are positions in places, not device indexes: BB0001 at 2 is slot 0 and BB0002
        // at 3 is slot 1; BB0009 has no entry, so it is saved but put nowhere.
        Map<String, Integer> at = Map.of("BB0001", 2, "BB0002", 3, "BB0003", 0, "BB0004", 5);
        // TreeMap keeps the barcodes sorted, so the J8/J9 loop prints BB0001 through BB0009 in
        // that order.
        Map<String, TapeCartridge> cartridges = new java.util.TreeMap<>();
        for (String barcode : List.of("BB0001", "BB0002", "BB0003", "BB0004", "BB0009")) {
            TapeCartridge cartridge = new TapeCartridge();
            cartridge.setName(barcode);
            cartridge.setLibrary(library);
            session.save(cartridge);
            cartridges.put(barcode, cartridge);
            VirtualTapeCartridge tape = new VirtualTapeCartridge(barcode, "header-" + barcode, List.of("files " + barcode));
            Integer place = at.get(barcode);
            if (place != null) {
                // Both sides get the cartridge: the stored container through setCartridge and the
                // virtual device through insert.
                places.get(place).setCartridge(cartridge);
                if (place < 2) {
                    virtualLibrary.drive(place).insert(tape);
                } else {
                    // Virtual slots are addressed by slot index, so position 5 becomes virtual
                    // slot 3, the mail slot.
                    virtualLibrary.insert(place - 2, tape);
                }
            }
        }
        // Fully qualified because the drive-level operation and request classes with the same
        // simple names are imported; these are the library-level ones.
        var scan = context.getBean(com.company.product.services.tape.device.library.core.operation.ScanTapeCartridgeOperation.class);
        var erase = context.getBean(com.company.product.services.tape.device.library.core.operation.EraseTapeCartridgeOperation.class);
        TapeLibraryService libraries = context.getBean(TapeLibraryService.class);
        try {
            // BB0003, already in drive 0, is not scanned here.
            for (String barcode : List.of("BB0001", "BB0002", "BB0004")) {
                scan.run(new com.company.product.services.tape.device.library.core.call.ScanTapeCartridgeRequest(cartridges.get(barcode)));
                print("J8 scan " + barcode, describe(cartridges.get(barcode)));
            }
            erase.run(new com.company.product.services.tape.device.library.core.call.EraseTapeCartridgeRequest(
                    cartridges.get("BB0002"), ERASE_TYPE.FULL, false));
            print("J9 FULL erase BB0002", describe(cartridges.get("BB0002")));
            for (TapeCartridge cartridge : cartridges.values()) {
                // Shows which container each cartridge ends in after the scans and the erase; a
                // null container prints as "none".
                TapeCartridgeContainer place = libraries.getContainerByInsertedCartridge(cartridge);
                print("J8/J9 " + cartridge.getName() + " ends in", place == null ? "none"
                        : place.getClass().getSimpleName() + " " + place.getIndex());
            }
            // BB0009 belongs to the library but sits in no container, so this scan is the call
            // whose refusal the catch prints.
            scan.run(new com.company.product.services.tape.device.library.core.call.ScanTapeCartridgeRequest(cartridges.get("BB0009")));
        } catch (TapeLibraryServiceException e) {
            print("J8 scan BB0009, in no slot or drive of the library", "refused: " + e.getMessage());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(TransporterHost th) {
        // Prints host and port as host:port next to the type and the state info's change status,
        // so J10, J12 and J13 show what add, update and rollback leave on the same object.
        return th.getName() + " " + th.getHost() + ":" + th.getPort() + " " + th.getType() + " "
                + th.getStateInfo().getChangeStatus();
    }

    private static void transporters(Session session) {
        ManageTransporterOperation operation = context.getBean(ManageTransporterOperation.class);
        try {
            TransporterHost th = operation.add(new AddTransporterRequest().setName("Transporter 1").setHost("10.0.0.1")
                    .setPort(9446).setPreSharedKey("key")).getTransporterHost();
            print("J10 add", describe(th));
            operation.update(new UpdateTransporterRequest().setId(th.getId()).setHost("10.0.0.2").setPort(9446));
            print("J12 update", describe(th));
            operation.rollback(th);
            print("J13 rollback", describe(th));

            session.save(new HypervisorVm("vm-1", "web", VmSummaryProvider.POWER_STATE.ON, List.of("127.0.0.2", "127.0.0.1")));
            session.save(new HypervisorVm("vm-2", "db", VmSummaryProvider.POWER_STATE.OFF, List.of("127.0.0.1")));
            // scanAgent fills states and results keyed by VM id; counts starts the job uuid "scan"
            // at zero and is copied into a HashMap because Map.of alone gives an immutable map.
            Map<String, TransporterService.VM_AGENT_STATE> states = new HashMap<>();
            Map<String, ScanAgentResponseDto> results = new HashMap<>();
            Map<String, Integer> counts = new HashMap<>(Map.of("scan", 0));
            try (ServerSocket agent = new ServerSocket(9445, 5, InetAddress.getByName("127.0.0.1"))) {
                Thread answer = new Thread(() -> {
                    try (Socket s = agent.accept(); OutputStream out = s.getOutputStream()) {
                        out.write("agent-1 1.0 Linux\n".getBytes());
                    } catch (IOException e) {
                        System.out.println("agent: " + e);
                    }
                });
                // Started before the scans, so accept is already waiting when scanAgent connects.
                answer.start();
                for (String vid : List.of("vm-1", "vm-2")) {
                    operation.scanAgent(new DiscoverTransporterRequest().setVid(vid).setJobUuid("scan"), states, results, counts);
                    print("J14 scanAgent(" + vid + ")", states.get(vid) + " "
                            + results.get(vid).getPingTransporterResponseDto().getError());
                }
                // Waits for the one accepted connection to finish before try-with-resources closes
                // the listening socket.
                answer.join();
            }
            // uniqueResult expects at most one TransporterHost for vm-1: it returns null when none
            // matches and throws when more than one does.
            TransporterHost vmAgent = (TransporterHost) session
                    .createQuery("FROM TransporterHost WHERE vmVid = 'vm-1'").uniqueResult();
            print("J11 addVmAgent (through the scan)", describe(vmAgent) + " " + vmAgent.getRuntimeInfo().getOs());

            // The script is a temporary file holding one shell line; the upload resource pairs its
            // path with the name hello.sh.
            Path script = Files.createTempFile("hello", ".sh");
            Files.writeString(script, "echo hello from $(hostname)\n");
            UploadResource resource = new UploadResource(script.toString(), "hello.sh");
            operation.uploadScriptViaVmAgent(vmAgent, resource);
            print("J15 uploadScriptViaVmAgent", "hello.sh");
            // The command output comes back as a String and is trimmed of surrounding whitespace,
            // such as the trailing newline, before printing.
            print("J16 executeScriptViaVmAgent", operation.executeScriptViaVmAgent(vmAgent, resource).trim());
            operation.removeScriptViaVmAgent(vmAgent, resource);
            print("J17 removeScriptViaVmAgent", "hello.sh");
            // Id -1 is expected to match no transporter, so this update is the call whose refusal
            // the catch prints.
            operation.update(new UpdateTransporterRequest().setId(-1L));
        } catch (TransporterServiceException e) {
            print("J12 update (unknown id)", "refused: " + e.getMessage());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Tenant tenant(Session session, String uuid, String name) {
        Tenant tenant = new Tenant();
        tenant.setUuid(uuid);
        tenant.setName(name);
        session.save(tenant);
        return tenant;
    }

    /**
     * Every role gets type CUSTOM; tenant may be null, as for the MASTER and ALL roles in roles().
     */
    private static Role role(Session session, String name, Tenant tenant, Role.TENANT_TYPE tenantType) {
        Role role = new Role();
        role.setName(name);
        role.setTenant(tenant);
        role.setTenantType(tenantType);
        role.setType("CUSTOM");
        session.save(role);
        return role;
    }

    /**
     * The roles go into the user's own role collection before the save; List.of throws
     * NullPointerException if any role is null.
     */
    private static void user(Session session, String name, User.STATE state, User.TYPE type, Role... roles) {
        User user = new User();
        user.setName(name);
        user.setState(state);
        user.setType(type);
        user.getRoles().addAll(List.of(roles));
        session.save(user);
    }
}

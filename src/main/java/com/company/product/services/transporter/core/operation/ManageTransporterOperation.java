/*
 * Creates, edits and rolls back transporter host records, and discovers VM agents on virtual
 * machines and registers them as transporters. add, addVmAgent and update all copy request fields
 * onto a TransporterHost, lock the host exclusively when it already exists, clear its alert, then
 * either apply the edit or mark it pending, save it through gr and log the change. scanAgent pings
 * each IP address of a powered-on VM, passes the first one that answers to addVmAgent, and records
 * a per-VM outcome in maps owned by the caller. The three script methods upload, run and delete a
 * script on an agent host through FileRecoveryService, picking cmd.exe or /bin/sh from the host's
 * OS.
 */
package com.company.product.services.transporter.core.operation;

import com.company.product.api.plugin.features.transporter.call.ExecuteCommandResponse;
import com.company.product.api.plugin.misc.GenericException;
import com.company.product.api.services.transporter.PingTransporterResponseDto;
import com.company.product.api.services.transporter.ScanAgentResponseDto;
import com.company.product.api.services.transporter.dto.TransporterHostDto;
import com.company.product.constants.CommonConstants;
import com.company.product.services.core.closure.ExecuteAndReturnClosure;
import com.company.product.services.core.facade.DtoHelperService;
import com.company.product.services.core.model.Identifiable;
import com.company.product.services.core.state.Stateful;
import com.company.product.services.credential.core.model.Credential;
import com.company.product.services.hypervisor.interfaces.ProxyTransporterAware;
import com.company.product.services.hypervisor.interfaces.VirtualMachine;
import com.company.product.services.hypervisor.interfaces.VmSummaryProvider;
import com.company.product.services.i18n.Lang;
import com.company.product.services.i18n.core.SystemFormatsResolver;
import com.company.product.services.i18n.core.TimezoneManagementService;
import com.company.product.services.inventory.core.InventoryUtils;
import com.company.product.services.rts.file.recovery.FileRecoveryService;
import com.company.product.services.rts.rts.core.upload.UploadResource;
import com.company.product.services.transporter.core.TransporterService;
import com.company.product.services.transporter.core.call.AddTransporterRequest;
import com.company.product.services.transporter.core.call.DiscoverTransporterRequest;
import com.company.product.services.transporter.core.call.EditTransporterResponse;
import com.company.product.services.transporter.core.call.PingTransporterRequest;
import com.company.product.services.transporter.core.call.PingTransporterResponse;
import com.company.product.services.transporter.core.call.UpdateTransporterRequest;
import com.company.product.services.transporter.core.exception.TransporterServiceException;
import com.company.product.services.transporter.transporterHost.model.RuntimeInfo;
import com.company.product.services.transporter.transporterHost.model.StateInfo;
import com.company.product.services.transporter.transporterHost.model.TransporterHost;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockOwner;
import com.company.product.services.util.lock.model.LockResult;
import com.company.product.services.util.logging.Options;
import com.company.product.utils.DatetimeUtils;
import com.company.product.utils.StreamUtils;
import com.company.product.utils.ValidationUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Time;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton; gr, alerter, lockService, transporterService, transporterHostService,
 * assertCanAdd, lockObjectOnlyExclusively, shouldSkipEditLock and toLockOwner are inherited from
 * AbstractManageTransporterOperation, so every method here shares that one repository and lock
 * service.
 */
@Component
public class ManageTransporterOperation extends AbstractManageTransporterOperation {

    /**
     * Carries every file upload and remote command run by the three script methods at the end of
     * the class.
     */
    @Autowired
    private FileRecoveryService fileRecoveryService;
    @Autowired
    private SystemFormatsResolver systemFormatsResolver;
    @Autowired
    private TimezoneManagementService timezoneManagementService;

    /**
     * Built once when the class loads, from the localized text of the message key, and reused as
     * the lock owner by add, addVmAgent and update.
     */
    private static final LockOwner LOCK_OWNER = toLockOwner(Lang.get("services.transporter.lock.create"));
    /**
     * Used as the description both on the AddTransporterRequest and on the result DTO that
     * scanAgent produces, so the two agree.
     */
    private static final String VM_AGENT_TEXT = "VM agent";

    /**
     * Static monitor shared by every call on this class, so within one JVM only one thread at a
     * time can look up an agent by UUID and then create or update it; threads in other processes
     * are not serialized by it.
     */
    private static final Object LOCK_AVOID_DUPLICATE_UUID = new Object();

    /**
     * Creates a new host when the request id is not a valid id, otherwise edits the stored one;
     * any failure, including a validation failure, reaches the caller wrapped in
     * TransporterServiceException, and the edit lock is released in finally whether or not the
     * save succeeded.
     */
    public EditTransporterResponse add(AddTransporterRequest request)
            throws TransporterServiceException {
        LockResult lock = null;
        try {
            // The request id alone decides between create and edit, so a client that sends an
            // invalid or missing id always gets a new record.
            final boolean isNew = !ValidationUtils.isValidId(request.getId());
            if (isNew) {
                assertCanAdd();
            }

            // For an edit, gr.get can return null for an unknown id, which the next assertion
            // turns into a "common.no.item" failure.
            TransporterHost th = isNew ? new TransporterHost() : gr.get(TransporterHost.class, request.getId());
            ValidationUtils.assertNotNull(th, "common.no.item");

            // Only an existing host is locked; a new one has no stored row yet, so lock stays null
            // and the finally block receives null.
            lock = isNew ? null : lockObjectOnlyExclusively(th, LOCK_OWNER, LockingConstants.LOCK_REASON.EDIT_TRANSPORTER);

            // The start time passed to setDisableDebugLoggingDateStartTime below keeps the
            // request's own hour, minute and second; for 14:30:05 it becomes Time(14, 30, 5).
            final DateTime disableDebugLoggingDate = request.getDisableDebugLoggingDate();

            th.setName(request.getName())
                    .setDescription(request.getDescription())
                    .setHost(request.getHost())
                    .setPort(request.getPort())
                    .setPublicIp(request.getPublicIp())
                    .setPublicPort(request.getPublicPort())
                    .setDataPortRangeStart(request.getDataPortRangeStart())
                    .setDataPortRangeEnd(request.getDataPortRangeEnd())
                    .setLoadFactor(request.getLoadFactor())
                    .setAdditionalLoadFactor(request.getAdditionalLoadFactor())
                    .setIsProxyTransporter(request.isProxyTransporter())
                    .setLoggingLevel(request.getLoggingLevel())
                    .setDisableDebugLoggingDate(disableDebugLoggingDate != null ? disableDebugLoggingDate.withTime(23, 59, 59, 999) : null)
                    .setDisableDebugLoggingDateStartTime(disableDebugLoggingDate == null ? null : new Time(disableDebugLoggingDate.getHourOfDay(), disableDebugLoggingDate.getMinuteOfHour(), disableDebugLoggingDate.getSecondOfMinute()))
                    .setDisableDebugLoggingDateTimezone(request.getDisableDebugLoggingDateTimezone())
                    .setDirectConnectStatus(request.getDirectConnectStatus())
                    .setDirectConnectType(request.getDirectConnectType())

                    .setInternalIp(request.getInternalIp())
                    .setInternalPort(request.getInternalPort());

            if (isNew) {
                final StateInfo si = StateInfo.createAfterInitialCreationState();

                //Define Runtimeinfo
                final RuntimeInfo ri = new RuntimeInfo();
                ri.setKey(request.getPreSharedKey());
                ri.setPassword(request.getMasterPassword());
                // A request without a type produces a GENERIC host; monitorAddressChanges takes
                // the same value as local, so only local hosts watch their address.
                th.setType(request.getType() == null ? TransporterHost.TYPE.GENERIC : request.getType())
                        .setStateInfo(si)
                        .setRuntimeInfo(ri)
                        .setLocal(request.getLocal())
                        .setMonitorAddressChanges(request.getLocal())
                        .setPreventModification(request.getPreventModification())
                        .setFirewalled(request.getFirewalled())
                        .setAdded(DatetimeUtils.getCurrentDatetime());

                // The direct connect type and status are read from the request again here so the
                // isActiveDirectConnect check below sees them, and the UUID for such hosts comes
                // from the request rather than from a ping.
                if (Objects.nonNull(request.getDirectConnectType())) {
                    th.setDirectConnectType(request.getDirectConnectType());
                    th.setDirectConnectStatus(request.getDirectConnectStatus());

                    ri.setUuid(request.getUuid());

                    // For an active direct connection both capability flags come from the request,
                    // while the runtime marks both supports as true and records the version the
                    // request reports.
                    if (th.isActiveDirectConnect()) {

                        th.setAllowVmwarevSphereCapability(request.getAllowVmwarevSphereCapability());
                        th.setAllowRepositoryManagementCapability(request.getAllowRepositoryManagementCapability());

                        th.getRuntimeInfo().setRepositoryManagementSupport(true);
                        th.getRuntimeInfo().setVmwarevSphereSupport(true);
                        th.getRuntimeInfo().setVersion(request.getTransporterVersion());

                        // These fixed bounds replace whatever data port range the request carried,
                        // for active direct connections only.
                        th.setDataPortRangeStart(9448);
                        th.setDataPortRangeEnd(10000);
                    }
                }
            } else {
                // On edit the key and password are overwritten unconditionally, so a request with
                // a null pre-shared key clears the stored one.
                th.getRuntimeInfo().setKey(request.getPreSharedKey());
                th.getRuntimeInfo().setPassword(request.getMasterPassword());
            }

            th.setUpdated(DatetimeUtils.getCurrentDatetime());

            //Reset any failures
            th.getStateInfo().setAlert(null);

            //Apply and Inform
            th.applyEditChanges();
            // The instance returned by save is what gets logged and returned, so the response
            // reflects the persisted state, including a generated id for new hosts.
            th = gr.save(th);
            // The log message key depends on isNew, so created and modified hosts produce
            // different audit entries.
            alerter.l7info(Options.prefixedBy(new Identifiable[]{th}), isNew ? "services.transporter.created" : "services.transporter.modified", th.getName(), th.toString());
            return new EditTransporterResponse(th);
        } catch (Throwable t) {
            // Catching Throwable means even errors and assertion failures come back as
            // TransporterServiceException.
            throw new TransporterServiceException(t);
        } finally {
            // Runs after the save or the failure; for new hosts lock is still null at this point.
            lockService.unlock(lock);
        }
    }

    /**
     * Registers or refreshes a VM agent host using the identity reported by an earlier ping; it
     * returns a response carrying ID_ALREADY_EXISTED instead of throwing when the agent UUID is
     * already bound to a different host address.
     */
    public EditTransporterResponse addVmAgent(
            final AddTransporterRequest request,
            final PingTransporterResponse pingTransporterResponse) throws TransporterServiceException {
        LockResult lock = null;
        try {
            TransporterHost th;

            // The lookup and the save happen inside one monitor, so two scans that reach the same
            // agent at the same time cannot both see "not found" and both insert a host.
            synchronized (LOCK_AVOID_DUPLICATE_UUID) {
                final RuntimeInfo runtimeInfo = gr.getByUuid(RuntimeInfo.class, request.getUuid());
                th = runtimeInfo == null
                        ? gr.getSingleByAttribute(TransporterHost.class, null, "host", request.getHost())
                        : gr.getSingleByAttribute(TransporterHost.class, null, "runtimeInfo", runtimeInfo);

                // The same agent id is already registered under another host.
                if (runtimeInfo != null && th != null && !th.getHost().equals(request.getHost())) {
                    return new EditTransporterResponse(null, PingTransporterResponse.TRANSPORTER_CONNECTION_ERROR.ID_ALREADY_EXISTED);
                }

                // A host is new only when neither the UUID lookup nor the address lookup found a
                // record; assertCanAdd runs only in that case.
                final boolean isNew = th == null;
                if (isNew) {
                    assertCanAdd();
                    th = new TransporterHost();
                }

                ValidationUtils.assertNotNull(th, "common.no.item");

                // Runs inside the synchronized block, so the exclusive edit lock is taken while
                // the monitor is still held.
                lock = isNew ? null : lockObjectOnlyExclusively(th, LOCK_OWNER, LockingConstants.LOCK_REASON.EDIT_TRANSPORTER);

                // The stored date is moved to the last millisecond of its day and its original
                // time of day becomes the start time; 2 March 14:30:05 gives 2 March 23:59:59.999
                // and Time(14, 30, 5).
                final DateTime disableDebugLoggingDate = request.getDisableDebugLoggingDate();

                th.setName(request.getName())
                        .setDescription(request.getDescription())
                        .setHost(request.getHost())
                        .setPort(request.getPort())
                        .setDataPortRangeStart(request.getDataPortRangeStart())
                        .setDataPortRangeEnd(request.getDataPortRangeEnd())
                        .setLoadFactor(request.getLoadFactor())
                        .setAdditionalLoadFactor(request.getAdditionalLoadFactor())
                        .setIsProxyTransporter(request.isProxyTransporter())
                        .setLoggingLevel(request.getLoggingLevel())
                        .setDisableDebugLoggingDate(disableDebugLoggingDate != null ? disableDebugLoggingDate.withTime(23, 59, 59, 999) : null)
                        .setDisableDebugLoggingDateStartTime(disableDebugLoggingDate == null ? null : new Time(disableDebugLoggingDate.getHourOfDay(), disableDebugLoggingDate.getMinuteOfHour(), disableDebugLoggingDate.getSecondOfMinute()))
                        .setDisableDebugLoggingDateTimezone(request.getDisableDebugLoggingDateTimezone())
                        .setVmVid(request.getVmVid());
                // A null credential vid leaves the stored one as it was, so a rescan that sends
                // none keeps an existing credential.
                if (request.getCredentialVid() != null) {
                    th.setCredentialVid(request.getCredentialVid());
                }

                // UUID, version and OS of a new agent come from the ping response rather than the
                // request.
                if (isNew) {
                    //Main info of runtime
                    RuntimeInfo ri = new RuntimeInfo()
                            .setUuid(pingTransporterResponse.getUuid())
                            .setVersion(pingTransporterResponse.getVersion())
                            .setOs(pingTransporterResponse.getOs());

                    // A newly registered agent starts in state OK with no pending change and
                    // progress 100, the same values the update branch resets to.
                    final StateInfo si = new StateInfo()
                            .setChangeStatus(StateInfo.CHANGE_STATUS.NONE)
                            .setStatus(StateInfo.STATUS.NONE)
                            .setState(Stateful.STATE.OK)
                            .setProgress(100)
                            .setWasAutoPoweredOff(false);

                    ri.setKey(request.getPreSharedKey());
                    ri.setPassword(request.getMasterPassword());

                    //If we expect certificate and this is accepted
                    if (request.getCertificate() == AddTransporterRequest.CERTIFICATE_STATUS.ACCEPTED) {
                        // ACCEPTED certificate status is copied only when the request explicitly
                        // marks the certificate as accepted; any other request value leaves the
                        // runtime without a certificate status or fingerprint.
                        ri.setCertificate(RuntimeInfo.CERTIFICATE_STATUS.ACCEPTED).setFingerprint(request.getFingerprint());
                    }


                    // Type is always VMAGENT here, whatever type the request holds.
                    th.setType(TransporterHost.TYPE.VMAGENT)
                            .setStateInfo(si)
                            .setRuntimeInfo(ri)
                            .setLocal(request.getLocal())
                            .setMonitorAddressChanges(request.getLocal())
                            .setPreventModification(request.getPreventModification())
                            .setFirewalled(request.getFirewalled())
                            .setAdded(DatetimeUtils.getCurrentDatetime());
                } else { //Update
                    // Key, password and fingerprint are replaced together, and only when a
                    // non-empty pre-shared key is sent; scanAgent sends none, so a rescan keeps
                    // the stored credentials.
                    if (StringUtils.isNotEmpty(request.getPreSharedKey()))
                        th.getRuntimeInfo().setKey(request.getPreSharedKey()).setPassword(request.getMasterPassword()).setFingerprint(request.getFingerprint());
                    // The OS is filled in from the ping only when the stored value is missing; a
                    // stored OS is never overwritten here.
                    if (th.getRuntimeInfo().getOs() == null && pingTransporterResponse.getOs() != null)
                        th.getRuntimeInfo().setOs(pingTransporterResponse.getOs());
                    //Reset any error state
                    th.getStateInfo().setChangeStatus(StateInfo.CHANGE_STATUS.NONE)
                            .setStatus(StateInfo.STATUS.NONE)
                            .setState(Stateful.STATE.OK)
                            .setProgress(100)
                            .setWasAutoPoweredOff(false);
                }

                th.setUpdated(DatetimeUtils.getCurrentDatetime());
                //Reset any failures
                th.getStateInfo().setAlert(null);


                //Apply and Inform
                th.applyEditChanges();
                // Save and log happen before the monitor is released, so the next thread's UUID
                // lookup sees this host.
                th = gr.save(th);
                alerter.l7info(Options.prefixedBy(new Identifiable[]{th}), isNew ? "services.transporter.created" : "services.transporter.modified", th.getName(), th.toString());
            }

            // Reached only after a successful save; the early ID_ALREADY_EXISTED return leaves the
            // method before this line.
            return new EditTransporterResponse(th);
        } catch (Throwable t) {
            throw new TransporterServiceException(t);
        } finally {
            lockService.unlock(lock);
        }
    }

    /**
     * Edits an existing host; changes that the host reports as critical, or a certificate change,
     * are saved as a pending change rather than applied, and a load factor change triggers
     * rebalancing only once it is applied.
     */
    public EditTransporterResponse update(UpdateTransporterRequest request)
            throws TransporterServiceException {
        LockResult lock = null;
        try {
            TransporterHost th = gr.get(TransporterHost.class, request.getId());
            ValidationUtils.assertNotNull(th, "common.no.item");

            // Some hosts skip the edit lock according to shouldSkipEditLock; for those, lock stays
            // null.
            lock = shouldSkipEditLock(th)
                    ? null
                    : lockObjectOnlyExclusively(th, LOCK_OWNER, LockingConstants.LOCK_REASON.EDIT_TRANSPORTER);
            // Computed before the setters below overwrite the values. Example: stored load factor
            // 6 and request 8 gives true; request null gives false for that factor.
            final boolean maxLoadFactorHasChanged = (request.getLoadFactor() != null) && !request.getLoadFactor().equals(th.getLoadFactor());
            final boolean additionalLoadFactorHasChanged = (request.getAdditionalLoadFactor() != null) && !request.getAdditionalLoadFactor().equals(th.getAdditionalLoadFactor());
            final boolean loadFactorHasChanged = maxLoadFactorHasChanged || additionalLoadFactorHasChanged;

            // An empty or null name keeps the stored name, unlike description, host and port
            // below, which are copied as sent.
            if (!StringUtils.isEmpty(request.getName())) {
                th.setName(request.getName());
            }
            // Both capability flags are changed only when the request carries a value, so null
            // means "leave as is".
            if (request.getAllowRepositoryManagementCapability() != null) {
                th.setAllowRepositoryManagementCapability(request.getAllowRepositoryManagementCapability());
            }

            if (request.getAllowVmwarevSphereCapability() != null) {
                th.setAllowVmwarevSphereCapability(request.getAllowVmwarevSphereCapability());
            }

            //A master password was supplied: refresh key, password and certificate data
            if (request.getMasterPassword() != null) {
                final RuntimeInfo runtimeInfo = th.getRuntimeInfo();
                final String requestMasterPassword = request.getMasterPassword();
                final boolean noKey = StringUtils.isEmpty(request.getPreSharedKey());

                // The literal "$FAKE_PASSWORD$" is treated as "password not sent": the stored
                // password is left untouched and only the key may change.
                if (!"$FAKE_PASSWORD$".equals(requestMasterPassword)) {
                    runtimeInfo.setKey(noKey ? null : request.getPreSharedKey());
                    runtimeInfo.setPassword(StringUtils.isEmpty(requestMasterPassword) ? null : requestMasterPassword);

                } else {
                    //We have a fake password so we must be careful. Without a new key the previous key is kept.
                    final String key = noKey ? runtimeInfo.getKey() : request.getPreSharedKey();
                    // With no new key the existing key is kept (possibly null); with a new key it
                    // replaces the stored one.
                    runtimeInfo.setKey(key);
                }

                // Compares the request with the stored host before the setters below copy the new
                // host and port; direct connect hosts never count as moved.
                final boolean endpointChanged = !th.isActiveDirectConnect()&&(!StringUtils.equals(request.getHost(), th.getHost()) || !Objects.equals(request.getPort(), th.getPort()));

                // The fingerprint is replaced by the request's value, possibly null, when the
                // endpoint moved, a certificate change was asked for, or a fingerprint was sent;
                // otherwise the stored one stays.
                if (endpointChanged || request.isChangeCertificate() || StringUtils.isNotEmpty(request.getFingerprint())) {
                    runtimeInfo.setFingerprint(request.getFingerprint());
                }

                //VM agents always use an accepted certificate.
                if (th.getType() != null && th.getType().equals(TransporterHost.TYPE.VMAGENT)) {
                    runtimeInfo.setCertificate(RuntimeInfo.CERTIFICATE_STATUS.ACCEPTED);
                }

                // The UUID is replaced when a non direct connect host moved or a UUID was sent, so
                // a moved host with no UUID in the request has its UUID cleared.
                if (!th.isActiveDirectConnect() &&(endpointChanged || StringUtils.isNotEmpty(request.getUuid()))) {
                    runtimeInfo.setUuid(request.getUuid());
                }
            }

            final DateTime disableDebugLoggingDate = request.getDisableDebugLoggingDate();

            // These fields are copied as sent, so null values in the request clear the stored
            // ones; the credential vid is also overwritten here, unlike in addVmAgent.
            th.setDescription(request.getDescription())
                    .setHost(request.getHost())
                    .setPort(request.getPort())
                    .setPublicIp(request.getPublicIp())
                    .setPublicPort(request.getPublicPort())
                    .setDataPortRangeStart(request.getDataPortRangeStart())
                    .setDataPortRangeEnd(request.getDataPortRangeEnd())
                    .setLoadFactor(request.getLoadFactor())
                    .setAdditionalLoadFactor(request.getAdditionalLoadFactor())
                    .setLoggingLevel(request.getLoggingLevel())
                    .setDisableDebugLoggingDate(disableDebugLoggingDate != null ? disableDebugLoggingDate.withTime(23, 59, 59, 999) : null)
                    .setDisableDebugLoggingDateStartTime(disableDebugLoggingDate != null ? new Time(disableDebugLoggingDate.getHourOfDay(), disableDebugLoggingDate.getMinuteOfHour(), disableDebugLoggingDate.getSecondOfMinute()) : null)
                    .setDisableDebugLoggingDateTimezone(request.getDisableDebugLoggingDateTimezone())
                    .setUpdated(DatetimeUtils.getCurrentDatetime())
                    .setIsProxyTransporter(request.isProxyTransporter())
                    .setCredentialVid(request.getCredentialVid());


            // The flag is honoured only for local hosts; for others the request value is ignored.
            if (request.getMonitorAddressChanges() != null && th.getLocal()) {
                th.setMonitorAddressChanges(request.getMonitorAddressChanges());
            }

            //Reset any failures
            th.getStateInfo().setAlert(null);
            // When changes are applied now the host is saved as edited; otherwise it is marked
            // CHANGE_PENDING with state OK, and rollback can later undo the pending change.
            if (!th.areCriticalChanges() && !request.isChangeCertificate()) {
                th.applyEditChanges();
            } else {
                th.getStateInfo().setChangeStatus(StateInfo.CHANGE_STATUS.CHANGE_PENDING).setState(Stateful.STATE.OK);
            }

            th = gr.save(th);
            alerter.l7info(Options.prefixedBy(new Identifiable[]{th}), "services.transporter.modified", th.getName(), th.toString());

            // Rebalancing runs only for load factor changes that were applied; a pending change
            // does not trigger it.
            if (loadFactorHasChanged && !th.getStateInfo().getChangeStatus().hasChanges()) {
                transporterService.handleTransporterLoadChanged();
            }

            return new EditTransporterResponse(th);
        } catch (Throwable t) {
            throw new TransporterServiceException(t);
        } finally {
            lockService.unlock(lock);
        }
    }

    /**
     * Reverts a host's pending change; the host is reattached first so its stored change status is
     * read.
     */
    public void rollback(TransporterHost th)
            throws TransporterServiceException {
        LockResult lock = null;
        try {
            th = gr.reattach(th);
            // Returns without locking when nothing is pending, so rolling back an unchanged host
            // does nothing.
            if (!th.getStateInfo().getChangeStatus().hasChanges())
                return;

            // The lock owner is built from a separate message key at each call, and the lock
            // reason is ROLLBACK rather than EDIT_TRANSPORTER.
            lock = lockObjectOnlyExclusively(th, toLockOwner(Lang.get("services.transporter.lock.rollback")), LockingConstants.LOCK_REASON.ROLLBACK);
            transporterHostService.rollback(th);
        } catch (Throwable t) {
            throw new TransporterServiceException(t);
        } finally {
            lockService.unlock(lock);
        }
    }


    /**
     * Checks one VM for a reachable agent and registers it; the three maps are shared with the
     * caller, the state map going RUNNING then FINISHED, the error map receiving exactly one DTO
     * per vid on every normal exit, and the job counter increased by one.
     */
    public void scanAgent(final DiscoverTransporterRequest request,
                          Map<String, TransporterService.VM_AGENT_STATE> scanningVmStateMap,
                          Map<String, ScanAgentResponseDto> scanningVmErrorMap,
                          Map<String, Integer> countVmAgentFinishByJobIdMap) throws TransporterServiceException {
        LockResult lock = null;
        final String vid = request.getVid();
        // Marked RUNNING before any lookup, so the finally block's FINISHED always follows it,
        // even when the VM lookup throws.
        scanningVmStateMap.put(vid, TransporterService.VM_AGENT_STATE.RUNNING);

        try {
            // The cast assumes the inventory item for this vid is a VirtualMachine; anything else
            // fails and is wrapped by the catch below.
            final VirtualMachine sourceVm = (VirtualMachine) InventoryUtils.getExisting(gr, vid);
            PingTransporterResponseDto pingTransporterResponseDto = new PingTransporterResponseDto();

            // if power state of vm is off -> don't check
            if (sourceVm.getPowerState() == VmSummaryProvider.POWER_STATE.ON) {
                // The VM is reattached and its IP list initialized inside the read closure so the
                // returned list can be iterated after the closure ends.
                List<String> ipAddresses = (List<String>) gr.readAndReturn(new ExecuteAndReturnClosure() {
                    @Override
                    public <T> T execute() {
                        final VirtualMachine vm = gr.reattach(sourceVm);
                        gr.initialize(vm.getIpAddresses());
                        return (T) vm.getIpAddresses();
                    }
                });
                // no installed vm agent -> don't check
                if (ipAddresses.isEmpty()) {
                    // A powered-on VM without any IP address is reported as having no installed
                    // agent and is not pinged.
                    pingTransporterResponseDto.setAvailable(false).setError(PingTransporterResponse.TRANSPORTER_CONNECTION_ERROR.NO_INSTALLED_VM_AGENT.toString());
                    scanningVmErrorMap.put(vid, new ScanAgentResponseDto().setPingTransporterResponseDto(pingTransporterResponseDto));
                    return;
                }

                // first ip is the default; every ip is tried below until one answers
                String availableIp = ipAddresses.get(0);
                // Transient host used only to address the pings; it is never saved, and its host
                // field is changed for each IP tried.
                RuntimeInfo ri = new RuntimeInfo();
                final TransporterHost transporterHost = new TransporterHost()
                        .setName(sourceVm.getName())
                        .setType(TransporterHost.TYPE.VMAGENT)
                        .setHost(availableIp)
                        .setPort(9445)
                        .setDataPortRangeStart(9448)
                        .setDataPortRangeEnd(10000)
                        .setLoadFactor(6)
                        .setLoggingLevel(DtoHelperService.convertTo(TransporterHost.LOGGING_LEVEL.class, TransporterHostDto.LOGGING_LEVEL.AUTO))
                        .setRuntimeInfo(ri);

                // Pings go through a proxy transporter only when the VM type can supply one;
                // otherwise the proxy stays null.
                TransporterHost proxyTransporterHost = null;
                if (sourceVm instanceof ProxyTransporterAware) {
                    proxyTransporterHost = ((ProxyTransporterAware) sourceVm).getProxyTransporterFromVm(gr);
                }

                final PingTransporterRequest pingTransporterRequest = new PingTransporterRequest();
                pingTransporterRequest.setTransporterHost(transporterHost);
                pingTransporterRequest.setProxyTransporterHost(proxyTransporterHost);

                PingTransporterResponse pingTransporterResponse = null;
                // check vm agent ip
                for (String ipAddress : ipAddresses) {
                    transporterHost.setHost(ipAddress);
                    pingTransporterResponse = transporterService.ping(pingTransporterRequest);

                    if (pingTransporterResponse.getError() == null
                            || pingTransporterResponse.getError() == PingTransporterResponse.TRANSPORTER_CONNECTION_ERROR.OUT_OF_DATE) {
                        availableIp = ipAddress;
                        break;
                    }
                }

                // agent is not available
                if (pingTransporterResponse.getError() != null && pingTransporterResponse.getError() != PingTransporterResponse.TRANSPORTER_CONNECTION_ERROR.OUT_OF_DATE) {
                    // If no IP answered, the list was not empty, so the response is the last one;
                    // its error and the last IP tried are recorded.
                    pingTransporterResponseDto.setAvailable(false).setError(pingTransporterResponse.getError().toString()).setHost(transporterHost.getHost());
                    scanningVmErrorMap.put(vid, new ScanAgentResponseDto().setPingTransporterResponseDto(pingTransporterResponseDto));

                    return;
                }

                // The request carries no pre-shared key or credential vid, so for an already
                // registered agent addVmAgent keeps the stored key and credential.
                final AddTransporterRequest addTransporterRequest = new AddTransporterRequest()
                        .setName(sourceVm.getName())
                        .setDescription(VM_AGENT_TEXT)
                        .setHost(availableIp)
                        .setUuid(pingTransporterResponse.getUuid())
                        .setPort(9445)
                        .setDataPortRangeStart(9448)
                        .setDataPortRangeEnd(10000)
                        .setLoadFactor(6)
                        .setLoggingLevel(DtoHelperService.convertTo(TransporterHost.LOGGING_LEVEL.class, TransporterHostDto.LOGGING_LEVEL.AUTO))
                        .setAdditionalLoadFactor(0)
                        .setFirewalled(false)
                        .setPreventModification(false)
                        .setMonitorAddressChanges(false)
                        .setLocal(false)
                        .setVmVid(vid);

                // addVmAgent runs on this same thread and takes the UUID monitor itself; an
                // ID_ALREADY_EXISTED result is reported like a failed ping.
                EditTransporterResponse editTransporterResponse = addVmAgent(addTransporterRequest, pingTransporterResponse);
                if (editTransporterResponse.getError() != null) {
                    pingTransporterResponseDto.setAvailable(false).setError(editTransporterResponse.getError().toString()).setHost(transporterHost.getHost());
                    scanningVmErrorMap.put(vid, new ScanAgentResponseDto().setPingTransporterResponseDto(pingTransporterResponseDto));
                    return;
                }

                // The success DTO repeats the fixed values used in the request above plus the
                // identity from the ping, and is marked available.
                pingTransporterResponseDto = new PingTransporterResponseDto()
                        .setId(editTransporterResponse.getTransporterHost().getId())
                        .setName(sourceVm.getName())
                        .setDescription(VM_AGENT_TEXT)
                        .setHost(availableIp)
                        .setPort(9445)
                        .setDataPortRangeStart(9448)
                        .setDataPortRangeEnd(10000)
                        .setLoadFactor(6)
                        .setLoggingLevel(DtoHelperService.convertTo(PingTransporterResponseDto.LOGGING_LEVEL.class, TransporterHostDto.LOGGING_LEVEL.AUTO))
                        .setAdditionalLoadFactor(0)
                        .setPreventModification(false)
                        .setProxyTransporter(false)
                        .setLocal(false)
                        .setFingerprint(pingTransporterResponse.getFingerprint())
                        .setVersionNumber(pingTransporterResponse.getVersion())
                        .setUuid(pingTransporterResponse.getUuid())
                        .setAvailable(true)
                        .setType(PingTransporterResponseDto.TYPE.VMAGENT);

                // Success is stored in the same map as failures; the available flag tells them
                // apart.
                scanningVmErrorMap.put(vid, new ScanAgentResponseDto().setPingTransporterResponseDto(pingTransporterResponseDto));

                return;
            }

            // Reached only for a VM that is not powered on; it is reported as having no installed
            // agent without any ping.
            pingTransporterResponseDto.setError(PingTransporterResponse.TRANSPORTER_CONNECTION_ERROR.NO_INSTALLED_VM_AGENT.toString());
            scanningVmErrorMap.put(vid, new ScanAgentResponseDto().setPingTransporterResponseDto(pingTransporterResponseDto));

        } catch (Exception t) {
            throw new TransporterServiceException(t);
        } finally {
            // Runs on success, early return and exception alike, so the caller can always count
            // this VM as done.
            scanningVmStateMap.put(vid, TransporterService.VM_AGENT_STATE.FINISHED);
            // computeIfPresent increases the counter only if the job UUID is already a key; a job
            // the caller did not register is not counted.
            countVmAgentFinishByJobIdMap.computeIfPresent(request.getJobUuid(), (k, v) -> v + 1);
            lockService.unlock(lock);
        }
    }

    /**
     * Uploads the script resource to the agent host using a password credential whose username and
     * password are both null.
     */
    public void uploadScriptViaVmAgent(TransporterHost th, UploadResource script)
            throws TransporterServiceException {
        final boolean isWindows = !th.isLinuxTransporter();

        final Credential credential = new Credential().setType(CommonConstants.CREDENTIAL_TYPE.PASSWORD).setUsername(null).setPassword(null);

        final String fullPath = script.getResourcePath();
        final String scriptName = script.getName();

        try (final InputStream inputStream = StreamUtils.getResourceAsStream(fullPath)) {

            // The folder name appears only in the log message; the upload call itself receives
            // just the script name.
            final String folder = isWindows ? "vmagent" : "agent";
            alerter.l7info("services.rts.file.script.upload", fullPath, folder + "/" + scriptName);

            // available() gives the bytes readable without blocking, which is the size reported in
            // the second log line.
            final int size = inputStream.available();
            // The stream is closed by try-with-resources once the upload returns or throws.
            fileRecoveryService.uploadFileViaAgent(
                    th,
                    credential,
                    inputStream,
                    scriptName,
                    null);
            alerter.l7info("services.rts.file.script.upload.data", fullPath, size);
        } catch (IOException | GenericException e) {
            throw new TransporterServiceException(e);
        }
    }

    /**
     * Runs an uploaded script on the agent host and returns its captured output; Windows hosts use
     * one cmd.exe call, other hosts first run chmod and then execute.
     */
    public String executeScriptViaVmAgent(TransporterHost th, UploadResource script)
            throws TransporterServiceException {

        final boolean isWindows = !th.isLinuxTransporter();

        final String scriptName = script.getName();

        try {
            alerter.l7info("services.rts.file.script.processing1", script.toString());
            if (isWindows) {
                // Output is collected in memory and converted with the platform default charset by
                // toString, so the whole output is held before it is returned.
                try (final OutputStream dumpStream = new ByteArrayOutputStream()) {
                    // executing...
                    final String[] args = {"/C", scriptName};
                    final ExecuteCommandResponse executeCommandResponse = fileRecoveryService.executeCommand(
                            null,
                            th,
                            null,
                            null,
                            "cmd.exe",
                            args,
                            dumpStream);

                    // exec finished...
                    alerter.l7info("services.rts.file.script.finish", scriptName, executeCommandResponse.toString());
                    return dumpStream.toString();
                }
            } else {
                // grant execute permission
                try (final OutputStream dumpStream = new ByteArrayOutputStream()) {
                    alerter.l7info("services.transporter.grant.permission.for", script.toString());
                    // chmod now
                    final String[] args = {"-c", "chmod 777 " + scriptName};
                    // The chmod call uses the executeCommand overload that takes the script name
                    // last, and its captured output is discarded when the stream closes.
                    fileRecoveryService.executeCommand(
                            th,
                            null,
                            null,
                            "/bin/sh",
                            args,
                            dumpStream,
                            scriptName);
                }

                // execute
                try (final OutputStream dumpStream = new ByteArrayOutputStream()) {
                    // executing...
                    final String[] args = {scriptName};
                    // The script is passed to /bin/sh as its argument, and the output of this run
                    // is what the method returns.
                    final ExecuteCommandResponse executeCommandResponse = fileRecoveryService.executeCommand(
                            null,
                            th,
                            null,
                            null,
                            "/bin/sh",
                            args,
                            dumpStream);

                    // exec finished...
                    alerter.l7info("services.rts.file.script.finish", scriptName, executeCommandResponse.toString());
                    return dumpStream.toString();
                }

            }

        } catch (IOException | GenericException e) {
            throw new TransporterServiceException(e);
        }
    }

    /**
     * Deletes the script from the agent host with del under cmd.exe or rm under /bin/sh; any
     * command output is discarded.
     */
    public void removeScriptViaVmAgent(TransporterHost th, UploadResource script)
            throws TransporterServiceException {
        final String scriptName = script.getName();

        final boolean isWindows = !th.isLinuxTransporter();

        try {
            if (isWindows) {
                try (final OutputStream dumpStream = new ByteArrayOutputStream()) {
                    // The script name is appended to the command without quoting, so a name with
                    // spaces reaches the shell as separate words.
                    final String command = "del ".concat(scriptName);
                    final String[] args = {"/C", command};
                    fileRecoveryService.executeCommand(
                            th,
                            null,
                            null,
                            "cmd.exe",
                            args,
                            dumpStream,
                            scriptName);
                }
            } else {
                try (final OutputStream dumpStream = new ByteArrayOutputStream()) {
                    final String command = "rm ".concat(scriptName);
                    final String[] args = {"-c", command};
                    fileRecoveryService.executeCommand(
                            th,
                            null,
                            null,
                            "/bin/sh",
                            args,
                            dumpStream,
                            scriptName);
                }
            }
        } catch (IOException e) {
            throw new TransporterServiceException(e);
        }
    }
}

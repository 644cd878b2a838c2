/*
 * Stand-in for a VM of the hypervisor inventory: a stored entity with vid, name, power state and
 * IP addresses set by the caller, and the stored transporter host that proxies it, if any.
 */
package com.company.product.services.hypervisor.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OrderColumn;

import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.hypervisor.interfaces.ProxyTransporterAware;
import com.company.product.services.hypervisor.interfaces.VirtualMachine;
import com.company.product.services.transporter.transporterHost.model.TransporterHost;

@Entity
public class HypervisorVm implements VirtualMachine, ProxyTransporterAware {

    @Id
    @GeneratedValue
    private Long id;

    private String vid;

    private String name;

    @Enumerated(EnumType.STRING)
    private POWER_STATE powerState;

    @ElementCollection
    @OrderColumn
    private List<String> ipAddresses = new ArrayList<>();

    private Long proxyTransporterId;

    public HypervisorVm() {
    }

    public HypervisorVm(String vid, String name, POWER_STATE powerState, List<String> ipAddresses) {
        this.vid = vid;
        this.name = name;
        this.powerState = powerState;
        this.ipAddresses.addAll(ipAddresses);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public POWER_STATE getPowerState() {
        return powerState;
    }

    @Override
    public List<String> getIpAddresses() {
        return ipAddresses;
    }

    @Override
    public TransporterHost getProxyTransporterFromVm(GenericRepository gr) {
        return gr.get(TransporterHost.class, proxyTransporterId);
    }
}

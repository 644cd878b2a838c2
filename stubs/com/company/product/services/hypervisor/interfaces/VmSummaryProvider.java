/* Stand-in for the hypervisor's summary of a VM: its power state. */
package com.company.product.services.hypervisor.interfaces;

public interface VmSummaryProvider {

    enum POWER_STATE { ON, OFF }

    POWER_STATE getPowerState();
}

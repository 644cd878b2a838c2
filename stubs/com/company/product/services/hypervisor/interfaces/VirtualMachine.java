/* Stand-in for the hypervisor's virtual machine. */
package com.company.product.services.hypervisor.interfaces;

import java.util.List;

public interface VirtualMachine extends VmSummaryProvider {

    String getName();

    List<String> getIpAddresses();
}

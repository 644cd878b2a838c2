/* Stand-in for a VM that names the transporter that reaches it through a proxy. */
package com.company.product.services.hypervisor.interfaces;

import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.transporter.transporterHost.model.TransporterHost;

public interface ProxyTransporterAware {

    TransporterHost getProxyTransporterFromVm(GenericRepository gr);
}

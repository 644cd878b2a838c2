package com.company.product.services.transporter.transporterHost;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.transporter.transporterHost.model.TransporterHost;

@Service
public class TransporterHostService {

    @Autowired
    private GenericRepository gr;

    /** Drops the pending edit: the host gets back the endpoint it had when its changes were last applied. */
    public void rollback(TransporterHost th) {
        th.rollbackEditChanges();
        gr.save(th);
    }
}

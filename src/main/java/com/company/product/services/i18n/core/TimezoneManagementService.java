package com.company.product.services.i18n.core;

import org.springframework.stereotype.Service;

/** Time zones of the system. */
@Service
public class TimezoneManagementService {
}

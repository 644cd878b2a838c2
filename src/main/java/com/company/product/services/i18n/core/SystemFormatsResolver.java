package com.company.product.services.i18n.core;

import org.springframework.stereotype.Service;

/** Date and number formats of the system. */
@Service
public class SystemFormatsResolver {
}

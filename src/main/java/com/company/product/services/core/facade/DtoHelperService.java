package com.company.product.services.core.facade;

public final class DtoHelperService {

    private DtoHelperService() {
    }

    /** The constant of the same name in another enum type. */
    public static <E extends Enum<E>> E convertTo(Class<E> type, Enum<?> value) {
        return value == null ? null : Enum.valueOf(type, value.name());
    }
}

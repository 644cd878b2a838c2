package com.company.product.services.util.operation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

import com.company.product.services.i18n.Lang;
import com.company.product.services.util.operation.exception.DuplicateOperationException;
import com.company.product.services.util.operation.model.Operation;

/** The running operations by key: one at a time per key. */
@Service
public class OperationService {

    private final Map<String, Operation> operations = new ConcurrentHashMap<>();

    public void registerUnique(String key, Operation operation) {
        Operation running = operations.putIfAbsent(key, operation);
        if (running != null) {
            throw new DuplicateOperationException(Lang.get("services.operation.duplicate", key, running));
        }
    }

    public void unregister(Operation operation) {
        operations.values().remove(operation);
    }

    /** Asks the operation running under the key to stop; false where none runs. */
    public boolean stop(String key) {
        Operation operation = operations.get(key);
        if (operation != null) {
            operation.getProgressListener().stop();
        }
        return operation != null;
    }
}

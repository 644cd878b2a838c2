/*
 * Wraps a command's exit code, readable only through toString, e.g. "exit code 0".
 */
package com.company.product.api.plugin.features.transporter.call;

public class ExecuteCommandResponse {

    private final int exitCode;

    public ExecuteCommandResponse(int exitCode) {
        this.exitCode = exitCode;
    }

    @Override
    public String toString() {
        return "exit code " + exitCode;
    }
}

/*
 * A response that holds the transporter's ping result, set through a chaining setter.
 */
package com.company.product.api.services.transporter;

public class ScanAgentResponseDto {

    private PingTransporterResponseDto pingTransporterResponseDto;

    public PingTransporterResponseDto getPingTransporterResponseDto() {
        return pingTransporterResponseDto;
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public ScanAgentResponseDto setPingTransporterResponseDto(PingTransporterResponseDto pingTransporterResponseDto) {
        this.pingTransporterResponseDto = pingTransporterResponseDto;
        return this;
    }
}

/*
 * A fluent holder of the two identifiers a discovery uses, vid and jobUuid. Each setter returns
 * this so calls can be chained, and unset fields stay null.
 */
package com.company.product.services.transporter.core.call;

public class DiscoverTransporterRequest {

    private String vid;
    private String jobUuid;

    public String getVid() {
        return vid;
    }

    public DiscoverTransporterRequest setVid(String vid) {
        this.vid = vid;
        return this;
    }

    public String getJobUuid() {
        return jobUuid;
    }

    public DiscoverTransporterRequest setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
        return this;
    }
}

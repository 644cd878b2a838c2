package com.company.product.services.rts.rts.core.upload;

/** A script to upload: its path on this server and its name on the target. */
public class UploadResource {

    private final String resourcePath;
    private final String name;

    public UploadResource(String resourcePath, String name) {
        this.resourcePath = resourcePath;
        this.name = name;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

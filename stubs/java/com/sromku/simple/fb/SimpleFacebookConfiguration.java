// Stand-in for the Simple Facebook library (com.sromku.simple.fb): the app id, namespace and
// permissions SimpleFacebook logs in with.
package com.sromku.simple.fb;

import java.util.Arrays;
import java.util.List;

public class SimpleFacebookConfiguration {

    private final String appId;
    private final String namespace;
    private final List<Permission> permisos;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        namespace = builder.namespace;
        permisos = Arrays.asList(builder.permisos);
    }

    public String getAppId() {
        return appId;
    }

    public String getNamespace() {
        return namespace;
    }

    public List<Permission> getPermissions() {
        return permisos;
    }

    public static class Builder {
        private String appId;
        private String namespace;
        private Permission[] permisos = new Permission[0];

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permisos = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}

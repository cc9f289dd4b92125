/*
 * Database settings assembled from setters, where the connection URL is a template whose %name%
 * placeholders are filled from a variable map each time it is read. Host, port and catalog are
 * shortcuts that store the template variables "host", "port" and "catalog".
 */
package org.veltelix.glk.session;

import java.util.HashMap;
import java.util.Map;

public class CustomDatabaseConfig implements DatabaseConfig {
    private String jdbcDriver;
    private String connTemplate;
    private String hibernateDialect;
    private String schema;
    /**
     * Placeholder names without the percent signs, mapped to the text that replaces them.
     */
    private Map<String, String> connVariables = new HashMap<String, String>();

    public CustomDatabaseConfig() {
    }

    @Override
    public String getDriver() {
        return jdbcDriver;
    }

    public void setDriverClass(String className) {
        jdbcDriver = className;
    }

    /**
     * Returns null when no template is set; otherwise the template is resolved anew on each call,
     * so later variable changes show up.
     */
    @Override
    public String getConnectionString() {
        if (this.connTemplate == null)
            return null;

        return resolveTemplate(connTemplate);
    }

    @Override
    public String getHibernateDialect() {
        return this.hibernateDialect;
    }

    public void setHibernateDialect(String hibernateDialect) {
        this.hibernateDialect = hibernateDialect;
    }

    /**
     * A second call with the same name overwrites the earlier value. A null value is stored as
     * given but makes resolveTemplate throw NullPointerException from String.replace.
     */
    public void setTemplateVariable(String name, String value) {
        connVariables.put(name, value);
    }

    public void setHost(String host) {
        setTemplateVariable("host", host);
    }

    public void setPort(int port) {
        setTemplateVariable("port", String.valueOf(port));
    }

    public void setCatalog(String catalog) {
        setTemplateVariable("catalog", catalog);
    }

    public void setConnTemplate(String connTemplate) {
        this.connTemplate = connTemplate;
    }

    /**
     * Replaces each %name% with its value, leaves unknown placeholders as they are, then turns %%
     * into a single %. For example, "%host%:%port%" with host h and port 4100 gives "h:4100", and
     * "100%%" gives "100%". Because the %% pass runs last, it also applies to %% inside
     * substituted values.
     */
    protected String resolveTemplate(String template) {
        String result = template;

        for (String var : connVariables.keySet()) {
            String value = connVariables.get(var);
            result = result.replace("%" + var + "%", value);
        }

        result = result.replace("%%", "%");
        return result;
    }

    @Override
    public String getDefaultSchema() {
        return schema;
    }

    public void setDefaultSchema(String schema) {
        this.schema = schema;
    }
}

package com.ibm.tscc.rtss.spif;

import com.ibm.tscc.rtss.spif.exception.ServiceCommandException;

/**
 * The contract the security services runtime calls on a security service.
 */
public abstract class AbstractSecurityService {

    /**
     * Initializes the service for the services entry it is loaded under.
     */
    public abstract void initialize(ServicesInfo servicesInfo);

    /**
     * @return The runtime service that other services call.
     */
    public abstract IRuntimeService getRuntimeService();

    public abstract IServiceClass getServiceClass();

    /**
     * @return The ID that admin commands name as their component.
     */
    public abstract String getServiceID();

    /**
     * Runs an admin command sent to this service.
     */
    public abstract ServiceCommandResult handleComand(ISecurityServiceContext ssContext,
            ServiceCommand sc) throws ServiceCommandException;

    /**
     * Reloads the service's configuration.
     */
    public abstract void reloadConfiguration();
}

package com.zenvivio.liborbwebiot;

/**
 * One CGI request: the command number, the device handle (the local port that the device's CGI
 * port is mapped to through the tunnel, see TunnelAPIs.addClientPortMapping) and where the reply
 * goes.
 */
public class CgiRequestParams {
    public int command;
    public int deviceId;
    public CgiRequestTask.CgiRequestTaskCallback callback;
}

/*
 * Stand-in for the backend's Hessian service interface: the one call, handleMsgV10, that the
 * client's Hessian proxy makes.
 */
package stubs.backend;

import wefi.cl.RequestV10;

public interface BackendApi
{
	Object handleMsgV10(RequestV10 request);
}

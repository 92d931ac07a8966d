/*
 * Declares no requests.
 */
package au.com.bravitro.trademax.client.service;

public interface OrderAllocationsContext {
}

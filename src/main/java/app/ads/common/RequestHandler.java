/*
 * Single-method contract that takes an ItemList and returns a PendingTask for the request.
 */
package app.ads.common;

import tasks.PendingTask;

public interface RequestHandler {
    PendingTask request(ItemList items);
}

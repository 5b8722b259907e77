/*
 * Interface with two methods that each return a DataResult; one takes a boolean.
 */
package app.data;

import result.DataResult;

public interface DataSource {

    DataResult load();

    DataResult loadCached(boolean refresh);
}

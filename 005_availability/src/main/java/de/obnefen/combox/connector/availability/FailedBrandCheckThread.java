/*
 * Checks on a background thread whether one DMS configuration is reachable, and keeps the owner's
 * failedBrands in step with the result. The config's type picks the check, which is handed to one
 * of the owner's handlers. brandToFailedMap maps the config to its list of "brandCode.index" keys;
 * those keys are removed from failedBrands when the check returns and added when it throws. For
 * Obnefen configs, the detected protocol version is copied back into the owner's brandConfigs. On
 * both outcomes the config's entry in owner.checkThreads is removed at the end.
 */
package de.obnefen.combox.connector.availability;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;
import de.obnefen.combox.connector.dms.OrderInfo;
import de.obnefen.combox.connector.dms.ConnectCheckInfo;
import de.obnefen.combox.connector.message.BaseRecord;
import de.obnefen.combox.log.DmsStatusLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class FailedBrandCheckThread extends Thread {
    final BusinessLogic owner;

    final BaseRecord entry;

    final boolean verbose;

    /**
     * Raw map from a config to its List of "brandCode.index" strings. run() expects an entry for
     * brandEntry and uses that list as the log id and as the group added to or removed from
     * failedBrands.
     */
    final Map brandToFailedMap;

    BaseRecord brandEntry;

    /**
     * Set only after a handler call returns, so a failure thrown inside the handler is logged
     * without a version.
     */
    String protocolVersion;

    String logId;

    FailedBrandCheckThread(BusinessLogic logic,
            String threadName,
            BaseRecord config,
            boolean isVerbose,
            Map brandConfigsToFailedMapParam) {
        super(threadName);

        owner = logic;
        entry = config;
        verbose = isVerbose;
        brandToFailedMap = brandConfigsToFailedMapParam;

        brandEntry = entry;
        protocolVersion = "";
        logId = "";
    }

    @Override
    public void run() {
        if (verbose) {
            BusinessLogic.LOG.debug("Starting availability check thread for " + brandEntry.configId);
        }

        try {
            // Computed first, so the success log and the failure log name the same keys.
            logId = Arrays.toString(((List) brandToFailedMap.get(brandEntry)).toArray());

            // check availability
            if (brandEntry instanceof ConnectCheckInfo) {
                owner.legacyHandler.prepare((ConnectCheckInfo) brandEntry);
            } else if (brandEntry instanceof DmsObnefenConfig) {
                List currList = (List) brandToFailedMap.get(brandEntry);
                // The check runs on a copy. The shared config only receives protocolVersion and
                // isProtocolVersionDeduced through the loop below.
                DmsObnefenConfig obnefenConfig = ((DmsObnefenConfig) brandEntry).copy();

                owner.dmsHandler.checkAvailability(obnefenConfig);

                protocolVersion = obnefenConfig.protocolVersion;

                // Only configs whose version is still unset receive the detected values, so a
                // version that is already present is not overwritten by a later check.
                if (((DmsObnefenConfig) brandEntry).protocolVersion == null) {
                    for (String currElement : (List<String>) currList) {
                        // Example: "AB.2" gives brand code "AB" and index 2. Index 2 is used as
                        // the position in that brand's list in owner.brandConfigs, so those lists
                        // must be ordered by config index. A key without a dot throws here and
                        // sends the run to the failure branch.
                        String[] s = currElement.split("\\."); // 0 = brandCode, 1 = config index

                        // Copy the detected properties to each listed brand configuration
                        DmsObnefenConfig c = (DmsObnefenConfig) (((List) owner.brandConfigs.get(Brand.getByUser24(s[0])))).get(Integer.parseInt(s[1]));

                        c.protocolVersion = obnefenConfig.protocolVersion;

                        BusinessLogic.LOG.debug("{}: Protocol version {} set after availability check", s[0], obnefenConfig.protocolVersion);

                        c.isProtocolVersionDeduced = obnefenConfig.isProtocolVersionDeduced;
                    }
                }
            } else if (brandEntry instanceof OrderInfo) {
                OrderInfo passConfig = (OrderInfo) brandEntry;

                owner.passHandler.prepare(passConfig);

                // Pass configs report their protocol enum as the version. A config of any other
                // type runs no check and counts as successful.
                protocolVersion = (passConfig.protocol != null) ? passConfig.protocol.toString() : "";
            }

            // Make sure to remove values when successful
            final List currList = (List) brandToFailedMap.get(brandEntry);

            DmsStatusLogger.debug("Try to remove: " + Arrays.toString(currList.toArray(new String[0])));

            // contains compares lists element by element, so the whole group is removed only when
            // failedBrands holds an equal list in the same order. Only this path calls
            // notifyStatusChanged.
            if (owner.failedBrands.contains(currList)) {
                owner.failedBrands.remove(currList);

                DmsStatusLogger.debug("lstAllFailedBrands after removal: " + Arrays.toString(owner.failedBrands.toArray(new Collection[0])));

                // Trigger an update
                owner.context.notifyStatusChanged();
            } else {
                // Otherwise each key is removed on its own from every failed list that holds it.
                // For example, keys [A.0, B.1] against failedBrands [[A.0, C.3]] leave [[C.3]].
                boolean hasElementRemoved = false;

                for (String brandIndex : (List<String>) currList) {
                    DmsStatusLogger.debug("brandIndex: " + brandIndex);

                    for (Collection currFailedBrandList : owner.failedBrands) {
                        DmsStatusLogger.debug("Curr. failed brand list: " + Arrays.toString(currFailedBrandList.toArray(new String[0])));

                        if (currFailedBrandList.contains(brandIndex)) {
                            BusinessLogic.LOG.debug("Removing: " + brandIndex);

                            currFailedBrandList.remove(brandIndex);
                            hasElementRemoved = true;

                            DmsStatusLogger.debug("Curr. failed brand list after removal: " + Arrays.toString(currFailedBrandList.toArray(new String[0])));
                        }
                    }
                }

                if (!hasElementRemoved) {
                    DmsStatusLogger.debugFormatted("lstAllFailedBrands not containing '%s'", Arrays.toString(currList.toArray(new String[0])));
                }
            }

            if (verbose) {
                String logPrefix = owner.getClassSuffix(brandEntry);
                String logPrefixExt = logPrefix + (StringUtils.isNotBlank(protocolVersion) ? " " + protocolVersion : "");

                BusinessLogic.LOG.debug("{}: DMS availability check ({}) successful", logId, logPrefixExt);
            }
        } catch (Exception e) {
            // Record the brand indexes as failed
            final List currList = (List) brandToFailedMap.get(brandEntry);

            DmsStatusLogger.debugFormatted("Failed brands to add: %s", Arrays.toString(currList.toArray(new String[0])));

            boolean maybeAddToList = false;
            boolean found = false;
            // Collects only the keys that no list in failedBrands holds yet, so a key is not
            // recorded twice. With keys [A.0, B.1] and failedBrands [[A.0]], the new list is
            // [B.1]; when every key is already present, nothing is added.
            List currListToAdd = new ArrayList();

            DmsStatusLogger.debug("lstAllFailedBrands before: " + Arrays.toString(owner.failedBrands.toArray(new Collection[0])));

            for (String brandIndex : (List<String>) currList) {
                found = false;

                DmsStatusLogger.debug("brandIndex to add: " + brandIndex);

                for (Collection currFailedBrandList : owner.failedBrands) {
                    DmsStatusLogger.debug("Curr. failed brand list: " + Arrays.toString(currFailedBrandList.toArray(new String[0])));

                    if (currFailedBrandList.contains(brandIndex)) {
                        BusinessLogic.LOG.debug("Found: " + brandIndex);

                        found = true;
                    }
                }

                if (!found) {
                    maybeAddToList = true;

                    currListToAdd.add(brandIndex);
                }
            }

            if (maybeAddToList && currListToAdd.size() > 0) {
                owner.failedBrands.add(currListToAdd);
            } else {
                DmsStatusLogger.debugFormatted("lstAllFailedBrands already containing: %s", Arrays.toString(currList.toArray(new String[0])));
            }

            String s = owner.getClassSuffix(brandEntry);
            String s2 = s + (StringUtils.isNotBlank(protocolVersion) ? " " + protocolVersion : "");

            BusinessLogic.LOG.warn("{}: DMS availability check ({}) failed: '{}'", logId, s2, e.getMessage());
        } finally {
            // Runs on success and on failure, so the configId entry in owner.checkThreads is
            // removed whenever the thread ends.
            owner.checkThreads.remove(brandEntry.configId);

            if (verbose) {
                BusinessLogic.LOG.debug("Finishing availability check thread for " + brandEntry.brand.user24Code());
            }
        }
    }

}

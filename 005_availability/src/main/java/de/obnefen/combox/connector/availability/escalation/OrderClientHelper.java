package de.obnefen.combox.connector.availability.escalation;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.api.ConnectorService;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.support.Brand;
import de.obnefen.combox.log.ConnMessCommLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Helper class to retrieve the order status from OrderClient
 */
public class OrderClientHelper {

    private ConnectorService orderClientService;

    private Set<OrderRequest> pendingOrders;

    /**
     * A plain set, because it is filled and drained only by the checker thread's loop.
     */
    private Set<String> finishedOrderIds;

    OrderClientHelper(ConnectorContext services) {
        this.orderClientService = services.getService(ConnectorService.class);
        this.pendingOrders = Collections.synchronizedSet(new HashSet<OrderRequest>());
        this.finishedOrderIds = new HashSet<>();
    }

    boolean isAvailable() {
        return orderClientService != null;
    }

    /**
     * Throws ConnectorException if no service is present. The order is tracked only after the
     * service call returns, so an order whose submission throws is never polled.
     */
    void submitOrder(OrderRequest order) {
        if (!isAvailable()) {
            // Ensure service is there
            throw new ConnectorException("OrderClientSupportService not available, cannot submit to orders or offers to OrderClient");
        }

        // Submit order for processing
        orderClientService.submitRequest(order);
        pendingOrders.add(order);
    }

    /**
     * Updates the order status of all pending orders in one request.
     */
    void updateOrderStatuses() {
        try {
            // Copy current list (so no other method interferes)
            Set<OrderRequest> orders = new HashSet<>(pendingOrders);

            ConnMessCommLogger.debugFormatted("Updating order status for %s orders", new Object[]{orders.size()});

            // Make a query
            Map<Brand, Set<String>> brandOrders = groupOrderIdsByBrand(orders);
            // Orders without a brand are left out of this query.
            Map<String, Boolean> statuses = orderClientService.checkAccess(brandOrders);

            // Orders whose status is not false are finished
            for (OrderRequest order : orders) {
                Boolean ok = statuses.get(order.orderId);
                // A missing (null) status also counts as finished. Only an explicit false keeps
                // the order pending.
                if (BooleanUtils.isNotFalse(ok)) {
                    pendingOrders.remove(order);
                    finishedOrderIds.add(order.orderId);
                }
            }
        } catch (ConnectorException e) {
            // Swallow exceptions here, pending orders are checked again in the next run
        }
    }

    /**
     * Gets order IDs for specific brands.
     */
    Map<Brand, Set<String>> groupOrderIdsByBrand(Set<OrderRequest> orders) {
        Map<Brand, Set<String>> orderIds = new HashMap<>();
        for (OrderRequest order : orders) {
            if (order.brand == null) continue;
            Set<String> brandSpecificIds = orderIds.get(order.brand);
            if (brandSpecificIds == null) {
                brandSpecificIds = new HashSet<>();
                orderIds.put(order.brand, brandSpecificIds);
            }
            brandSpecificIds.add(order.orderId);
        }
        return orderIds;
    }

    /**
     * Returns the ids collected since the last call and empties the set, so each finished id is
     * handed out once.
     */
    Set<String> drainFinishedOrderIds() {
        Set<String> ids = new HashSet<String>(finishedOrderIds);
        finishedOrderIds.clear();
        return ids;
    }

    /**
     * Delegates the call to the order client service
     *
     * @return status or a dummy status if no client is available
     */
    Result2 getOrderClientStatus() {
        // Without a service, a default-constructed status is returned.
        if (isAvailable()) {
            return orderClientService.getStatus();
        }
        // Service not available, we cannot verify the OrderClient status
        // -> return dummy status
        return Result2.okResult;
    }
}

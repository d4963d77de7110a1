package de.obnefen.combox.connector.availability.escalation;

import de.obnefen.combox.connector.ConnectorSettings;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.api.Order;
import de.obnefen.combox.connector.api.OrderClientService;
import de.obnefen.combox.connector.api.OrderClientStatus;
import de.obnefen.combox.domain.Brand;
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

    private OrderClientService orderClientService;

    private Set<Order> pendingOrders;

    /**
     * A plain set, because it is filled and drained only by the checker thread's loop.
     */
    private Set<String> finishedOrderIds;

    OrderClientHelper(ConnectorSettings services) {
        this.orderClientService = (OrderClientService) services.getService(OrderClientService.class);
        this.pendingOrders = Collections.synchronizedSet(new HashSet<Order>());
        this.finishedOrderIds = new HashSet<>();
    }

    boolean isAvailable() {
        return orderClientService != null;
    }

    /**
     * Throws ConnectorException if no service is present. The order is tracked only after the
     * service call returns, so an order whose submission throws is never polled.
     */
    void submitOrder(Order order) {
        if (!isAvailable()) {
            // Ensure service is there
            throw new ConnectorException("OrderClientSupportService not available, cannot submit to orders or offers to OrderClient");
        }

        // Submit order for processing
        orderClientService.submitOrder(order);
        pendingOrders.add(order);
    }

    /**
     * Updates the order status of all pending orders in one request.
     */
    void updateOrderStatuses() {
        try {
            // Copy current list (so no other method interferes)
            Set<Order> orders = new HashSet<>(pendingOrders);

            ConnMessCommLogger.logFormatted("Updating order status for %s orders", new Object[]{orders.size()});

            // Make a query
            Map<Brand, Set<String>> brandOrders = groupOrderIdsByBrand(orders);
            // Orders without a brand are left out of this query.
            Map<String, Boolean> statuses = orderClientService.getOrderStatuses(brandOrders);

            // Orders whose status is not false are finished
            for (Order order : orders) {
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
    Map<Brand, Set<String>> groupOrderIdsByBrand(Set<Order> orders) {
        Map<Brand, Set<String>> orderIds = new HashMap<>();
        for (Order order : orders) {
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
    OrderClientStatus getOrderClientStatus() {
        // Without a service, a default-constructed status is returned.
        if (isAvailable()) {
            return orderClientService.getStatus();
        }
        // Service not available, we cannot verify the OrderClient status
        // -> return dummy status
        return new OrderClientStatus();
    }
}

package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.List;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.crypto.types.OrderSource;

/**
 * Not a PriceBase, so its discount and tax fields are its own and are separate from the
 * order-level ones.
 */
public class OrderItem
{
    /**
     * The item id within the order.
     */
    public String itemId;
    public ItemCategory itemType;

    public String articleId;

    /**
     * Manufacturer.
     */
    public String manufacturer;

    /**
     * Operation ID or code.
     */
    public String operationId;

    /**
     * Operation type.
     */
    public String operationType;

    public String mechanic;

    public String damageCode;

    /**
     * Description.
     */
    public String description;

    /**
     * Long description.
     */
    public String longDescription;

    /**
     * Description language.
     */
    public String descriptionLanguage;

    /**
     * <p>Units to be ordered.</p>
     */
    public Integer units;

    public Float price;
    @Deprecated public String priceCurrency;

    /**
     * Manufacturers retail price.
     */
    public Float retailPrice;
    @Deprecated public String retailPriceCurrency;

    public OrderSource retailPriceSource;
    public Float taxRate;

    /**
     * Category.
     */
    public String category;

    /**
     * Amount and percent are separate fields. Nothing here derives one from the other, so either,
     * both or neither may be set.
     */
    public Float discountAmount;
    public Float discountPercent;

    public Float additionalDiscountAmount;
    public Float additionalDiscountPercent;
    public Float surchargeValue;

    public String discountGroup;

    /**
     * Vehicle identification number.
     */
    public String vin;
    /**
     * <p>Customer's order comment.
     */
    public String customerComment;
    @Deprecated public String comment;

    /**
     * <p>Used to transfer additional item specific key/value pairs.
     */
    public List<Extension> extensions = new ArrayList<Extension>();
}

package de.obnefen.combox.connector;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import de.obnefen.combox.support.Brand;

/**
 * The brands the connector serves, read from the connector.brands.* settings (user24 codes).
 */
public final class BrandRegistry {

	private static final Setting<?>[] SERVICE_BRANDS = { Setting.offerRequestBrands, Setting.orderSubmissionBrands,
			Setting.stockQueryBrands, Setting.orderGatewayBrands };

	private BrandRegistry() {
	}

	/** The known brands among the codes of the setting; unknown codes are left out. */
	public static Set<Brand> getBrandsForKey(ConnectorContext ctx, Setting<String[]> key) {
		Set<Brand> brands = new TreeSet<>();
		String[] codes = ctx.getValue(key);
		if (codes != null) {
			for (String code : codes) {
				Brand brand = Brand.getByUser24(code.trim());
				if (brand != null) {
					brands.add(brand);
				}
			}
		}
		return brands;
	}

	/** The brands of all services together. */
	@SuppressWarnings("unchecked")
	public static Set<Brand> getCombinedBrands(ConnectorContext ctx) {
		Set<Brand> brands = new TreeSet<>();
		for (Setting<?> key : SERVICE_BRANDS) {
			brands.addAll(getBrandsForKey(ctx, (Setting<String[]>) key));
		}
		return brands;
	}

	/** The codes stored in a brand list setting; an unset list gives an empty array. */
	public static String[] getBrands(ConnectorContext ctx, Setting<String[]> key) {
		String[] codes = ctx.getValue(key);
		return codes != null ? codes : new String[0];
	}

	/** The codes as a set; null gives an empty set. */
	public static Set<String> toSet(String[] codes) {
		Set<String> set = new TreeSet<>();
		if (codes != null) {
			set.addAll(Arrays.asList(codes));
		}
		return set;
	}

	/** All brands the connector serves (the business logic reads their dms.X.i.* configs). */
	public static Set<Brand> getAllBrands(ConnectorContext ctx) {
		return getCombinedBrands(ctx);
	}

	/** The brands a DMS connector can be configured for: those of all services together. */
	public static Set<Brand> getAvailableBrands(ConnectorContext ctx) {
		return getCombinedBrands(ctx);
	}

	/** The brands that have a DMS connector configured (the allBrands list). */
	public static Set<Brand> getConfiguredBrands(ConnectorContext ctx) {
		return getBrandsForKey(ctx, Setting.allBrands);
	}

	/** The user24 codes of all served brands, sorted for binary search. */
	public static String[] getAllBrandCodes(ConnectorContext ctx) {
		String[] codes = getCombinedBrands(ctx).stream().map(Brand::user24Code).toArray(String[]::new);
		Arrays.sort(codes);
		return codes;
	}
}

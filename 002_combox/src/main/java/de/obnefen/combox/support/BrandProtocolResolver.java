/*
 * Chooses the Application protocol for a brand: the Porsche brands use PET2, the Volkswagen group
 * brands ETKA, MITSUBISHI ASA and MAN MANTIS, and every other brand falls through to PL24CONNECT.
 */
package de.obnefen.combox.support;

public class BrandProtocolResolver {

    /**
     * A null brand makes the switch throw NullPointerException.
     */
    public static Application resolveProtocol(Brand brand) {
        switch (brand) {
        case PORSCHE:
        case PORSCHE_CLASSIC:
            return Application.PET2;

        case AUDI:
        case BENTLEY:
        case BUGATTI:
        case FAW_VOLKSWAGEN:
        case LAMBORGHINI:
        case SAIC_VW:
        case SAIC_SKODA:
        case SEAT:
        case SKODA:
        case VOLKSWAGEN:
        case VOLKSWAGEN_COMMERCIAL_VEHICLES:
        case VOLKSWAGEN_TRUCKS_AND_BUSES:
            return Application.ETKA;

        case MITSUBISHI:
            return Application.ASA;

        case MAN:
            return Application.MANTIS;

        default:
            return Application.PL24CONNECT;
        }
    }

}

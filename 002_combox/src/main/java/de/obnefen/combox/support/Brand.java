/*
 * Maps each vehicle or tyre brand to two string codes, one for DMS ObneFen and one for User24, and
 * resolves either code back to a brand. The constructors store the codes. The static block then
 * indexes all constants into two hash maps, which getByDmsObneFen and getByUser24 read. toString
 * and Jackson both emit the DMS ObneFen code.
 */
package de.obnefen.combox.support;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Each brand carries a DMS ObneFen code and a User24 code. With the one-argument constructor, both
 * codes are the same string.
 */
public enum Brand {
    /**
     * One-argument constants reuse their single code for User24, so ABARTH has "Abarth" on both
     * sides. Two-argument constants such as ALFA_ROMEO give "AlfaRomeo" for DMS ObneFen and "Alfa"
     * for User24.
     */
    ABARTH("Abarth"),
    AMG("A.M.G."),
    ACURA("Acura"),
    ALFA_ROMEO("AlfaRomeo", "Alfa"),
    ALPINA_BMW("Alpina-BMW"),
    ALPINE("Alpine"),
    ASTON_MARTIN("AstonMartin"),
    AUDI("Audi"),
    AUTOBIANCHI("Autobianchi"),
    BARUM("Barum"),
    BENTLEY("Bentley"),
    BFGOODRICH("Bfgoodrich"),
    BMW("BMW"),
    BMW_MOTORRAD("BMWMotorrad"),
    BRIDGESTONE("Bridgestone"),
    BUGATTI("Bugatti"),
    BUICK("Buick"),
    CADILLAC("Cadillac"),
    CHEVROLET("Chevrolet"),
    CHRYSLER("Chrysler"),
    CITROEN("Citroen"),
    CITROEN_DS("CitroenDS"),
    CLARK("Clark"),
    CONTINENTAL("Continental"),
    CONTIRE("Contire"),
    DACIA("Dacia"),
    DAEWOO("Daewoo"),
    DAF("DAF"),
    DAIHATSU("Daihatsu"),
    DAIMLER("Daimler"),
    DAYTON("Dayton"),
    DEBICA("Debica"),
    DETOMASO("DeTomaso"),
    DODGE("Dodge"),
    DUNLOP("Dunlop"),
    FALKEN("Falken"),
    /**
     * FAW_VOLKSWAGEN, SAIC_VW and VOLKSWAGEN all carry the DMS ObneFen code "Volkswagen" and
     * differ only in their User24 codes "FAW-VW", "SVW-VW" and "VW".
     */
    FAW_VOLKSWAGEN("Volkswagen", "FAW-VW"),
    FERRARI("Ferrari"),
    FIRESTONE("Firestone"),
    FIAT("Fiat"),
    FIAT_BRASIL("Fiat", "FiatBrasil"),
    FIAT_PROFESSIONAL("Fiat", "FiatProfessional"),
    FORD("Ford"),
    FORDBRASIL("Ford", "FordBrasil"),
    FORDCOMMERCIAL("Ford", "FordCommercial"),
    FORDTRUCKSLATINAMERICA("Ford", "FordTrucksLatinAmerica"),
    FORMULA("Formula"),
    FULDA("Fulda"),
    GISLAVED("Gislaved"),
    GOODYEAR("Goodyear"),
    GRUAU("Gruau"),
    HAMM("Hamm"),
    HANKOOK("Hankook"),
    HOLDEN("Holden"),
    HONDA("Honda"),
    HUMMER("Hummer"),
    HYUNDAI("Hyundai"),
    INFINITI("Infiniti"),
    ISUZU("Isuzu"),
    IVECO("Iveco"),
    IVECO_UNIC("IvecoUnic"),
    JAGUAR("Jaguar"),
    JEEP("Jeep"),
    JEEP_BRASIL("Jeep", "JeepBrasil"),
    KIA("Kia"),
    KLEBER("Kleber"),
    KORMORAN("Kormoran"),
    LADA("LADA"),
    LAMBORGHINI("Lamborghini"),
    LANCIA("Lancia"),
    LANDROVER("Landrover", "LandRover"),
    LANDWIND("Landwind"),
    LAURENT("Laurent"),
    LEXUS("Lexus"),
    LIEBHERR_CONSTRUCTION_CRANES("LiebherrConstructionCranes"),
    LIEBHERR_EARTHMOVING("LiebherrEarthmoving"),
    LIEBHERR_MINING("LiebherrMining"),
    LIEBHERR_MIXING("LiebherrMixing"),
    LIEBHERR_MOBILE_CONSTRUCTION_CRANES("LiebherrMobileConstructionCranes"),
    LIEBHERR_MOBILE_CRANES("LiebherrMobilecranes"),
    LIEBHERR_PIPELINE_EQUIPMENT("LiebherrPipelineEquipment"),
    LINCOLN("Lincoln"),
    LOTUS("Lotus"),
    MABOR("Mabor"),
    MAN("MAN"),
    MASERATI("Maserati"),
    MATADOR("Matador"),
    MAYBACH("Maybach"),
    MAZDA("Mazda"),
    MERCEDES("Mercedes-Benz", "Mercedes"),
    MERCEDES_VANS("Mercedes-Benz", "MercedesVans"),
    MERCEDES_TRUCKS("Mercedes-Benz", "MercedesTrucks"),
    MERCEDES_UNIMOG("Mercedes-Benz", "MercedesUnimog"),
    MERCURY("Mercury"),
    MG("MG"),
    MICHELIN("Michelin"),
    MINI("MINI", "Mini"),
    MITSUBISHI("Mitsubishi"),
    MORGAN("Morgan"),
    NEXT_TREAD("Next Tread"),
    NISSAN("Nissan"),
    NISSAN_BRASIL("Nissan", "NissanBrasil"),
    NOKIAN_TYRES("Nokian Tyres"),
    NSU("NSU"),
    OLDSMOBILE("Oldsmobile"),
    OPEL("Opel"),
    PGO("P.G.O."),
    PEUGEOT("Peugeot"),
    PIRELLI("Pirelli"),
    PLYMOUTH("Plymouth"),
    PNEUMANT("Pneumant"),
    POLESTAR("Polestar"),
    PONTIAC("Pontiac"),
    PORSCHE("Porsche"),
    PORSCHE_CLASSIC("Porsche", "PorscheClassic"),
    PROTON("Proton"),
    RECAMIC("Recamic"),
    RENAULT("Renault"),
    RENAULT_VI("RenaultV.I."),
    RIKEN("Riken"),
    ROLLS_ROYCE("Rolls-Royce"),
    ROTEX("Rotex"),
    ROVER("Rover"),
    SAAB("Saab"),
    SAIC_VW("Volkswagen", "SVW-VW"),
    SAIC_SKODA("Skoda", "SVW-Skoda"),
    SAMPO_ROSENLEW("Sampo-Rosenlew"),
    SATURN("Saturn"),
    SAVA("Sava"),
    SCANIA("Scania"),
    SEAT("Seat"),
    SEMPERIT("Semperit"),
    SHANGHAI_VOLKSWAGEN("SVW"),
    SIMEX("Simex"),
    SKODA("Skoda"),
    SMART("Smart"),
    SSANGYONG("SsangYong"),
    STOMIL("Stomil"),
    STOMIL_OLSZTYN("Stomil-Olsztyn"),
    SUBARU("Subaru"),
    SUZUKI("Suzuki"),
    TATA("Tata"),
    TAUFIT("Taufit"),
    TAURUS("Taurus"),
    TIGAR("Tigar"),
    TOYO("Toyo"),
    TOYOTA("Toyota"),
    TRIUMPH("Triumph"),
    UNIROYAL("Uniroyal"),
    VALTRA("Valtra"),
    VAUXHALL("Vauxhall"),
    VOEGELE("Voegele"),
    VOLKSWAGEN("Volkswagen", "VW"),
    VOLKSWAGEN_COMMERCIAL_VEHICLES("VWCommercial"),
    VOLKSWAGEN_TRUCKS_AND_BUSES("VWTrucksAndBuses", "BusAndTrucks"),
    VOLVO("Volvo"),
    VOLVO_TRUCKS("VolvoTrucks"),
    WIRTGEN("Wirtgen"),
    YOKOHAMA("Yokohama");

    /**
     * Several brands share a DMS ObneFen code, such as FIAT, FIAT_BRASIL and FIAT_PROFESSIONAL with
     * "Fiat". The later put overwrites the earlier one, so the last brand declared with a code is
     * the one found.
     */
    private static final Map<String, Brand> DMS_OBNEFEN_TO_BRAND;
    /**
     * Reverse lookup from User24 code to brand, filled in the same loop as the DMS ObneFen map. If
     * two constants shared a User24 code, the later one would likewise win.
     */
    private static final Map<String, Brand> USER24_TO_BRAND;
    /**
     * Set once in a constructor and not changed afterwards; the lookups and toString read it.
     */
    private String dmsObneFenCode;
    private String user24Code;

    static {
        // The maps are filled here rather than in the constructors because an enum constructor may
        // not read the enum's own static fields. When this block runs, every constant exists and
        // values() returns them in declaration order, which decides which duplicate code wins.
        DMS_OBNEFEN_TO_BRAND = new HashMap<>();
        USER24_TO_BRAND = new HashMap<>();
        for (Brand brand : Brand.values()) {
            DMS_OBNEFEN_TO_BRAND.put(brand.dmsObneFenCode, brand);
            USER24_TO_BRAND.put(brand.user24Code, brand);
        }
    }

    Brand(String dmsObneFenCode) {
        this.dmsObneFenCode = dmsObneFenCode;
        this.user24Code = dmsObneFenCode;
    }

    Brand(String dmsObneFenCode, String user24Code) {
        this.dmsObneFenCode = dmsObneFenCode;
        this.user24Code = user24Code;
    }

    public String dmsObneFenCode() {
        return dmsObneFenCode;
    }

    public String user24Code() {
        return user24Code;
    }

    /**
     * Exact, case-sensitive match against the DMS ObneFen codes; an unknown code or null yields
     * null. Because later puts win, "Volkswagen" resolves to VOLKSWAGEN, "Skoda" to SKODA and
     * "Mercedes-Benz" to MERCEDES_UNIMOG.
     */
    public static Brand getByDmsObneFen(String dmsObneFenCode) {
        return DMS_OBNEFEN_TO_BRAND.get(dmsObneFenCode);
    }

    /**
     * Exact, case-sensitive match against the User24 codes, returning null when none matches. For
     * example "VW" gives VOLKSWAGEN, while "Volkswagen" gives null because no constant has it as
     * its User24 code.
     */
    public static Brand getByUser24(String user24Key) {
        return USER24_TO_BRAND.get(user24Key);
    }

    /**
     * Jackson writes the DMS ObneFen code, not the constant name. Because Enum.valueOf matches
     * names, valueOf(toString()) fails for most brands, e.g. "A.M.G.".
     */
    @Override
    @JsonValue
    public String toString() {
        return dmsObneFenCode;
    }
}

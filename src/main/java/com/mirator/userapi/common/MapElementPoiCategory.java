/*
 * Gives names to integer point-of-interest category codes as public static final int constants,
 * running from 700 into the 2100s. Related names mostly share a numeric range, but the order of
 * the declarations does not follow the numbers. Nothing here checks or converts a value, so any
 * int can be passed where these codes are expected.
 */
package com.mirator.userapi.common;

public class MapElementPoiCategory {
    /**
     * Settlement, parking and transport codes begin at 700. The values 701, 707 and 709 have no
     * name in this list, and PARK_AND_RIDE (712) is declared after TRAIL_PARKING (713). Transport
     * hubs take 788 to 799, and COMMUTER_RAIL_STATION (790) is declared only after CARGO_CENTER
     * (807).
     */
    public static final int BORDER_CROSSING = 700;
    public static final int HAMLET = 702;
    public static final int INDUSTRIAL_ZONE = 703;
    public static final int NEIGHBORHOOD = 704;
    public static final int ADDRESS = 705;
    public static final int ENVIRONMENTAL_ZONE = 706;
    public static final int BORDER_NODE = 708;
    public static final int PARKING_LOT = 710;
    public static final int PARKING_HOUSE = 711;
    public static final int TRAIL_PARKING = 713;
    public static final int PARK_AND_RIDE = 712;
    public static final int MOTORCYCLE_PARKING = 714;
    public static final int BYCICLE_PARKING = 715;
    public static final int TRUCK_STOPPLAZA = 788;
    public static final int WEIGH_STATION = 789;
    public static final int AIRPORT = 791;
    public static final int FERRIE_PORT = 792;
    public static final int RAILWAY_STATION = 793;
    public static final int BUS_STATION = 794;
    public static final int TRAMWAY_STATION = 795;
    public static final int TRANSIT_STOP = 796;
    public static final int TRANSIT_ACCESS = 797;
    public static final int TAXI_STAND = 798;
    public static final int TRANSPORTATION_SERVICE = 799;
    public static final int CARGO_CENTER = 807;
    public static final int COMMUTER_RAIL_STATION = 790;

    /**
     * Leisure sites fill 822 to 828 with no gaps. MUSEUM (820) and MARINA (821) sit just below
     * this run but are declared much further down.
     */
    public static final int RECREATION_AREA = 822;
    public static final int CASINO = 823;
    public static final int AMUSEMENT_PARK = 824;
    public static final int CAMPGROUND = 825;
    public static final int BIVOUAC = 826;
    public static final int ANIMAL_PARK = 827;
    public static final int CAMPSITE = 828;

    /**
     * Places of worship and the cemetery take the unbroken run 890 to 896.
     */
    public static final int CHURCH = 890;
    public static final int MOSQUE = 891;
    public static final int SYNAGOGE = 892;
    public static final int TEMPLE = 893;
    public static final int CEMETERY = 894;
    public static final int ASHRAM = 895;
    public static final int OTHER_PLACE_OF_WORSHIP = 896;

    /**
     * Accommodation fills 900 to 909 with no gaps. The rows that follow go on at 910 and 911 and
     * then jump to 2000 and 770, so neighbouring declarations need not share a range.
     */
    public static final int HOTEL = 900;
    public static final int GUEST_HOUSE = 901;
    public static final int HUT_WITH_BEDALL_YEAR = 902;
    public static final int HUT_WITH_BEDSEASONAL = 903;
    public static final int HUT_WO_BEDALL_YEAR = 904;
    public static final int HUT_WO_BEDSEASONAL = 905;
    public static final int YOUTH_HOSTEL = 906;
    public static final int BED_AND_BIKE = 907;
    public static final int WELLNESS_HOTEL = 908;
    public static final int TRAIL_RIDING_STATION = 909;

    public static final int GOLF_COURSE = 910;
    public static final int SPORTS_COMPLEX = 911;
    public static final int PUBLIC_TOILET = 2000;
    public static final int THEATRE = 770;
    public static final int TRUCK_DEALERSHIP = 769;
    public static final int SPEED_CAMERA = 767;

    /**
     * Vehicle services and public administration share the 740s and 760s. Within 740 to 749 the
     * declared order is 749, 741, 740, 747, 742, 748, 743, and 744 to 746 come later.
     * TOURIST_INFORMATION (800) sits among these lines.
     */
    public static final int HIGHWAY_EXIT = 768;
    public static final int RENTAL_CAR_AGENCIES = 760;
    public static final int PETROL_STATION = 761;
    public static final int RESIDENTIAL_AREABUILDING = 749;
    public static final int POLICE_STATION = 741;

    public static final int CIVIC_COMMUNITY_CENTRE = 740;
    public static final int COUNTY_COUNCIL = 747;
    public static final int CITY_HALL = 742;
    public static final int TOURIST_INFORMATION = 800;
    public static final int GOVERNMENT_OFFICE = 748;
    public static final int COURT_HOUSE = 743;

    /**
     * PUBLIC_RESTROOM (744) and PUBLIC_TOILET (2000) are separate values, so a test against one
     * never matches the other. Education starts at 720 and 723 here, while SCHOOL (721) and
     * LIBRARY (722) are declared near the end. From this point the 1500s, 1600s and 2100s are
     * mixed together.
     */
    public static final int HIGHER_EDUCATION = 720;
    public static final int KINDERGARTEN = 723;
    public static final int PUBLIC_RESTROOM = 744;
    public static final int RADIO_TOWER = 1501;
    public static final int MINEOPEN = 1601;
    public static final int MINE = 1600;
    /**
     * Between 2100 and 2166 only 2103 and 2159 have no name. The block is spread over several
     * parts of the class, with ARCH (2100) declared after 2117.
     */
    public static final int BEND = 2107;
    public static final int CLIFF = 2161;
    public static final int CRATER = 2104;
    public static final int DAM = 2105;
    public static final int PILLAR = 2106;
    public static final int CAPE = 2108;
    public static final int ISTHMUS = 2110;
    public static final int LAVA = 2111;
    public static final int RIDGE = 2115;
    public static final int VALLEY = 2116;
    public static final int OTHER_LAND_AREA = 2113;
    public static final int AUTO_SERVICE = 762;
    public static final int OIL_FIELD = 2112;
    public static final int OTHER_WATER_AREA = 2125;
    public static final int CHARCHING_E_CAR = 2128;

    /**
     * These values are declared in descending order, from CAR_SHARING_STATION (2127) down to
     * AUTO_PARTS (2117), with BENCH, CAMP, FLAT and PLAIN filling in below.
     */
    public static final int CAR_SHARING_STATION = 2127;
    public static final int SWAMP = 2126;
    public static final int ARROYO = 2124;
    public static final int TRAILHEAD = 2123;
    public static final int DRINKING_WATER = 2122;
    public static final int RAPID = 2121;
    public static final int RANGER_STATION = 2120;
    public static final int WILDERNESS_AREA = 2119;
    public static final int CAR_WASH = 2118;
    public static final int AUTO_PARTS = 2117;
    public static final int BENCH = 2101;
    public static final int CAMP = 2102;
    public static final int FLAT = 2109;
    public static final int PLAIN = 2114;
    public static final int ARCH = 2100;
    /**
     * Vehicle dealers and street furniture fill 750 to 772, out of order and without 757 to 759.
     * For example, CLOCK (756) comes before PHONE (754), and POST_BOX (752) comes after
     * POST_OFFICE (745).
     */
    public static final int AUTO_DEALERSHIPUSED_CARS = 766;
    public static final int MOTORCYCLE_DEALERSHIP = 764;
    public static final int CINEMA = 771;
    public static final int AUTOMOBILE_CLUB = 765;
    public static final int CLOCK = 756;
    public static final int PHONE = 754;
    public static final int NIGHTLIFE = 772;
    public static final int GRIT_BIN = 753;
    public static final int WASTE_BASKET = 755;
    public static final int AUTOMOBILE_DEALERSHIP = 763;
    public static final int MARKETPLACE = 751;
    public static final int MILITARY_BASE = 750;
    public static final int EMBASSY = 746;
    public static final int POST_OFFICE = 745;
    public static final int POST_BOX = 752;
    /**
     * Sport goes on at 912 and 913. Visitor sites use 801 to 807, with CARGO_CENTER declared far
     * above at 807, and health services take 840 and 841.
     */
    public static final int PUBLIC_SPORT_AIRPORT = 912;
    public static final int BOWLING_CENTER = 913;
    public static final int CONVENTION_CENTER = 801;
    public static final int TOURIST_ATTRACTION = 802;
    public static final int WINERY = 803;
    public static final int REST_AREA = 804;
    public static final int HISTORICAL_MONUMENT = 805;
    public static final int HARBOUR = 806;
    public static final int HOSPITAL = 840;
    public static final int MEDICAL_SERVICES = 841;
    /**
     * Food and drink fill 850 to 856, but BARPUB (852) comes before COFFEE_SHOP (851), INN (854)
     * before SNACK_BAR (853) and TAVERN (856) before WINE_CELLAR (855).
     */
    public static final int RESTAURANT = 850;
    public static final int BARPUB = 852;
    public static final int COFFEE_SHOP = 851;
    public static final int INN = 854;
    public static final int SNACK_BAR = 853;
    public static final int TAVERN = 856;
    public static final int WINE_CELLAR = 855;
    /**
     * Retail covers 860 to 884 with no gaps. The declarations start at 864, jump to 879 to 884,
     * return to 865 to 878 and end with 862, 863, 861 and 860.
     */
    public static final int DEPARTMENT_STORE = 864;
    public static final int CHAIN_STORE = 879;
    public static final int BANK = 880;
    public static final int CASH_POINT = 881;
    public static final int OPTICIAN = 882;
    public static final int HEARING_AIDS = 883;
    public static final int MEDICAL_SUPPLY = 884;
    public static final int HOME_IMPROVEMENT_HARDWARE_STORE = 865;
    public static final int HOME_SPECIALTY_STORE = 866;
    public static final int CONSUMER_ELECTRONICS_STORE = 867;
    public static final int SPECIALTY_STORE = 868;
    public static final int SPORTING_GOODS_STORE = 869;
    public static final int CLOTHING_STORE = 870;
    public static final int CONVENIENCE_STORE = 871;
    public static final int OFFICE_SUPPLY_SERVICES_STORE = 872;
    public static final int OUTLET = 873;
    public static final int FURNITURE = 874;
    public static final int JOLIE = 875;
    public static final int DEICHMANN = 876;
    public static final int CHRISTMAS_MARKET = 877;
    public static final int MSH = 878;
    public static final int PHARMACY = 862;
    public static final int BOOK_STORE = 863;
    public static final int GROCERY_STORE = 861;
    public static final int SHOPPING = 860;
    /**
     * Sport and outdoor activities cover 914 to 943, with 919 the only value left unnamed.
     * BICYCLE_HIRE (935) is declared before FISHING (933) and STAGE (934), and PEDAL_BOATS (939)
     * and SURFING (936) come after the museum codes.
     */
    public static final int SPORTS_CENTRE = 914;
    public static final int ICE_SKATING_RINK = 915;
    public static final int SKI_RESORT = 916;
    public static final int SWIMMING_POOL = 917;
    public static final int DRIVER_SAFETY_TRAINING_CENTRE = 918;
    public static final int KITE_FLYING = 920;
    public static final int SCENIC_RAILWAY = 921;
    public static final int FITNESS_TRACK = 922;
    public static final int NATURE_TRAIL = 923;
    public static final int NORDIC_WALK = 924;
    public static final int PLAYGROUND = 925;
    public static final int RAFTING = 926;
    public static final int TOBOGGANING = 927;
    public static final int RIDING_STABLES = 928;
    public static final int TENNIS_COURT = 929;
    public static final int INDOOR_TENNIS = 930;
    public static final int BOAT_HIRE = 931;
    public static final int SAILING = 932;
    public static final int BICYCLE_HIRE = 935;
    public static final int FISHING = 933;
    public static final int STAGE = 934;
    public static final int MINI_GOLF = 937;
    public static final int SKI_JUMP = 938;
    public static final int ROPE_BRIDGEUNSECURED = 940;
    public static final int ROPE_BRIDGESECURED = 941;
    public static final int CLIMBING_COURSE = 942;
    public static final int ICE_CLIMBING_COURSE = 943;
    public static final int MARINA = 821;
    public static final int MUSEUM = 820;
    public static final int PEDAL_BOATS = 939;
    public static final int SURFING = 936;
    /**
     * Natural sights fill 1300 to 1307, and towers and viewpoints fill 1500 to 1510, both with no
     * gaps. The PANORAMIC_VIEW variants count down from 1506 to 1502 as the angle in the name
     * grows, ending at the plain PANORAMIC_VIEW.
     */
    public static final int GAME_PARK = 1305;
    public static final int BIRD_SANCTUARY = 1306;
    public static final int LOCK = 1307;
    public static final int WATERFALL = 1303;
    public static final int GORGE = 1301;
    public static final int CAVE = 1300;
    public static final int VIEWING_TOWER = 1500;
    public static final int TOWER = 1507;
    public static final int LIGHTHOUSE = 1510;
    public static final int PANORAMIC_VIEW_90 = 1506;
    public static final int PANORAMIC_VIEW_120 = 1505;
    public static final int PANORAMIC_VIEW_160 = 1504;
    public static final int PANORAMIC_VIEW_220 = 1503;
    public static final int PANORAMIC_VIEW = 1502;
    /**
     * Peaks and crosses take 1400 to 1402, water sources 1700 and 1701, and shrines and trees
     * 1710, 1711, 1720 and 1721, with unused numbers between these small runs.
     */
    public static final int NATURAL_PEAK = 1402;
    public static final int SUMMIT_CROSS = 1401;
    public static final int WAYSIDE_CROSS = 1400;
    public static final int FOUNTAIN = 1700;
    public static final int SPRING = 1701;
    public static final int WAYSIDE_SHRINETREE = 1710;
    public static final int WAYSIDE_SHRINESTOCK_OF_A_TREE = 1711;
    public static final int DECIDUOUS_TREE = 1720;
    public static final int CONIFEROUS_TREE = 1721;
    public static final int WIND_POWER_PLANT = 1509;
    public static final int WIND_WHEEL = 1508;
    /**
     * Service and safety points fill 1800 to 1817 with no gaps once the later emergency constants
     * are counted. Historical sites fill 1200 to 1210 in the same way, with CHAPEL (1200) declared
     * last.
     */
    public static final int HELIPAD = 1803;
    public static final int INFORMATION = 1805;
    public static final int SHELTER = 1800;
    public static final int AED = 1807;
    public static final int MONASTERY = 1201;
    public static final int PILGRIMAGE_CHURCH = 1204;
    public static final int RUIN = 1203;
    public static final int MILLS = 1202;
    public static final int FORMER_ROMAN_FORT = 1205;
    public static final int FORMER_CASTLE_SITE = 1206;
    public static final int RING_WALL = 1207;
    public static final int WINDMILL = 1208;
    public static final int BARROW = 1209;
    public static final int ERRATIC_BOULDER = 1302;
    public static final int EXCAVATION_SITE = 1210;
    public static final int CHAPEL = 1200;
    /**
     * These codes stand alone in their hundreds: FORESTERS_LODGE at 1100, BBQ_AREA and LAY_BY at
     * 1000 and 1001, and further down BUSINESS_FACILITY at 950.
     */
    public static final int FORESTERS_LODGE = 1100;
    public static final int BBQ_AREA = 1000;
    public static final int LAY_BY = 1001;
    public static final int SCHOOL = 721;
    public static final int LIBRARY = 722;
    public static final int ENTRANCE = 2134;
    public static final int GATE = 2132;
    public static final int LIFT_GATE = 2133;
    public static final int SURVEILLANCE = 2130;
    public static final int BUSINESS_FACILITY = 950;
    /**
     * Lift stations use 1900 and 1901, and the bicycle services at 2001 and 2002 sit next to
     * PUBLIC_TOILET (2000).
     */
    public static final int LIFT_STATION = 1900;
    public static final int CABLE_CAR_STATION = 1901;
    public static final int BICYCLE_TUBE_AUTOMAT = 2001;
    public static final int BICYCLE_DEALER = 2002;
    public static final int STAMP_POINT = 1801;
    public static final int RESERVOIR = 1304;
    public static final int BICYCLE_REPAIR = 1802;
    public static final int CHEMIST = 2151;
    public static final int LAUNDRY = 2145;
    public static final int BEVERAGES = 2152;
    public static final int JEWLRY = 2153;
    public static final int VETERINARY = 2158;
    public static final int TOYS = 2156;
    public static final int KIOSK = 2157;
    public static final int GIFT = 2155;
    public static final int ALCOHOL = 2154;
    /**
     * Height points and the pass take 960 to 962, the highest values below 1000 in this class.
     */
    public static final int TRIGONOMETRICAL_HEIGHTPOINT = 961;
    public static final int HEIGHTPOINT = 960;
    public static final int PASS = 962;
    public static final int WLAN = 2131;
    public static final int SIREN = 1816;
    public static final int FIRE_HYDRANT = 1817;
    public static final int MEASUREMENT_STATION = 1814;
    public static final int MONITORING_STATION = 1813;
    public static final int SOS_POINT = 1812;
    public static final int LIFE_SAVER = 1811;
    public static final int LIFE_RING = 1810;
    public static final int EMERGENCY_WATER_TANK = 1808;
    public static final int FIRE_EXTINGUISHER = 1809;
    public static final int EMERGENCY_MEDICAL_STATION = 1806;
    public static final int STORM_SIGNAL_STATION = 1804;
    public static final int EMERGENCY_PHONE = 1815;
    /**
     * The last block is declared mostly from high to low or in short runs and ends with
     * RAILWAY_CROSSING (2129). The largest value, ADIT (2166), is therefore not the last one
     * declared.
     */
    public static final int ADIT = 2166;
    public static final int SINKHOLE = 2165;
    public static final int SCRUB = 2164;
    public static final int FOREST = 2162;
    public static final int BEACH = 2163;
    public static final int WATER = 2160;
    public static final int FENCE = 2137;
    public static final int STILE = 2136;
    public static final int CATTLE_GRID = 2135;
    public static final int HUNTING = 2138;
    public static final int VENDING = 2139;
    public static final int HAIRDRESSER = 2140;
    public static final int FLORIST = 2141;
    public static final int TRAVEL_AGENCY = 2142;
    public static final int BEAUTY = 2143;
    public static final int DRY_CLEANING = 2144;
    public static final int COPYSHOP = 2146;
    public static final int MASSAGE = 2147;
    public static final int TATTOO = 2148;
    public static final int SOLARIUM = 2149;
    public static final int INSURANCE = 2150;
    public static final int RAILWAY_CROSSING = 2129;

}

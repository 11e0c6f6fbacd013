package com.mirator.userapi.common;

/** A list of geo-position related functions. */
public class GeoCalc {
    /**
     * Fixed-point scale of the table factors: 1 << 10 = 1024 stands for a factor of 1.0.
     */
    static final int SHIFT = 10;
    static final double PI_BY_180 = Math.PI / 180;
    static final double PI_180_INV = 180 / Math.PI;
    /**
     * Correction factors in [1024] units, indexed by |Northing| >> 14, so each entry covers a band
     * of 16384 Northing units and north and south share the same entries. Entries must stay
     * non-zero because toMercatorMeter divides by them.
     */
    static final short[] MCF_TABLE = {
        1222, 1222, 1222, 1222, 1222, 1221, 1221, 1221, 1221, 1221, 1221, 1221, 1221, 1221, 1220,
        1220, 1220, 1220, 1220, 1219, 1219, 1219, 1219, 1218, 1218, 1218, 1218, 1217, 1217, 1217,
        1216, 1216, 1216, 1215, 1215, 1214, 1214, 1214, 1213, 1213, 1212, 1212, 1211, 1211, 1210,
        1210, 1209, 1209, 1208, 1208, 1207, 1207, 1206, 1205, 1205, 1204, 1203, 1203, 1202, 1202,
        1201, 1200, 1200, 1199, 1198, 1197, 1197, 1196, 1195, 1194, 1194, 1193, 1192, 1191, 1190,
        1190, 1189, 1188, 1187, 1186, 1185, 1184, 1184, 1183, 1182, 1181, 1180, 1179, 1178, 1177,
        1176, 1175, 1174, 1173, 1172, 1171, 1170, 1169, 1168, 1167, 1166, 1165, 1164, 1163, 1161,
        1160, 1159, 1158, 1157, 1156, 1155, 1153, 1152, 1151, 1150, 1149, 1148, 1146, 1145, 1144,
        1143, 1141, 1140, 1139, 1138, 1136, 1135, 1134, 1132, 1131, 1130, 1129, 1127, 1126, 1125,
        1123, 1122, 1120, 1119, 1118, 1116, 1115, 1114, 1112, 1111, 1109, 1108, 1106, 1105, 1104,
        1102, 1101, 1099, 1098, 1096, 1095, 1093, 1092, 1090, 1089, 1087, 1086, 1084, 1083, 1081,
        1079, 1078, 1076, 1075, 1073, 1072, 1070, 1068, 1067, 1065, 1064, 1062, 1060, 1059, 1057,
        1056, 1054, 1052, 1051, 1049, 1047, 1046, 1044, 1042, 1041, 1039, 1037, 1036, 1034, 1032,
        1031, 1029, 1027, 1026, 1024, 1022, 1020, 1019, 1017, 1015, 1013, 1012, 1010, 1008, 1006,
        1005, 1003, 1001, 999, 998, 996, 994, 992, 991, 989, 987, 985, 983, 982, 980, 978, 976, 974,
        973, 971, 969, 967, 965, 964, 962, 960, 958, 956, 954, 953, 951, 949, 947, 945, 943, 942,
        940, 938, 936, 934, 932, 931, 929, 927, 925, 923, 921, 919, 918, 916, 914, 912, 910, 908,
        906, 905, 903, 901, 899, 897, 895, 893, 892, 890, 888, 886, 884, 882, 880, 878, 877, 875,
        873, 871, 869, 867, 865, 863, 862, 860, 858, 856, 854, 852, 850, 848, 847, 845, 843, 841,
        839, 837, 835, 833, 832, 830, 828, 826, 824, 822, 820, 819, 817, 815, 813, 811, 809, 807,
        805, 804, 802, 800, 798, 796, 794, 793, 791, 789, 787, 785, 783, 781, 780, 778, 776, 774,
        772, 770, 769, 767, 765, 763, 761, 759, 758, 756, 754, 752, 750, 749, 747, 745, 743, 741,
        739, 738, 736, 734, 732, 730, 729, 727, 725, 723, 721, 720, 718, 716, 714, 713, 711, 709,
        707, 705, 704, 702, 700, 698, 697, 695, 693, 691, 690, 688, 686, 684, 683, 681, 679, 678,
        676, 674, 672, 671, 669, 667, 665, 664, 662, 660, 659, 657, 655, 654, 652, 650, 648, 647,
        645, 643, 642, 640, 638, 637, 635, 633, 632, 630, 628, 627, 625, 623, 622, 620, 619, 617,
        615, 614, 612, 610, 609, 607, 606, 604, 602, 601, 599, 598, 596, 594, 593, 591, 590, 588,
        586, 585, 583, 582, 580, 579, 577, 575, 574, 572, 571, 569, 568, 566, 565, 563, 562, 560,
        558, 557, 555, 554, 552, 551, 549, 548, 546, 545, 543, 542, 540, 539, 537, 536, 535, 533,
        532, 530, 529, 527, 526, 524, 523, 521, 520, 518, 517, 516, 514, 513, 511, 510, 508, 507,
        506, 504, 503, 501, 500, 499, 497, 496, 494, 493, 492, 490, 489, 488, 486, 485, 483, 482,
        481, 479, 478, 477, 475, 474, 473, 471, 470, 469, 467, 466, 465, 463, 462, 461, 459, 458,
        457, 456, 454, 453, 452, 450, 449, 448, 447, 445, 444, 443, 441, 440, 439, 438, 436, 435,
        434, 433, 431, 430, 429, 428, 427, 425, 424, 423, 422, 420, 419, 418, 417, 416, 414, 413,
        412, 411, 410, 408, 407, 406, 405, 404, 403, 401, 400, 399, 398, 397, 396, 395, 393, 392,
        391, 390, 389, 388, 387, 385, 384, 383, 382, 381, 380, 379, 378, 377, 375, 374, 373, 372,
        371, 370, 369, 368, 367, 366, 365, 364, 363, 361, 360, 359, 358, 357, 356, 355, 354, 353,
        352, 351, 350, 349, 348, 347, 346, 345, 344, 343, 342, 341, 340, 339, 338, 337, 336, 335,
        334, 333, 332, 331, 330, 329, 328, 327, 326, 325, 324, 323, 322, 321, 320, 319, 318, 317,
        317, 316, 315, 314, 313, 312, 311, 310, 309, 308, 307, 306, 305, 305, 304, 303, 302, 301,
        300, 299, 298, 297, 297, 296, 295, 294, 293, 292, 291, 290, 290, 289, 288, 287, 286, 285,
        284, 284, 283, 282, 281, 280, 279, 279, 278, 277, 276, 275, 274, 274, 273, 272, 271, 270,
        270, 269, 268, 267, 266, 266, 265, 264, 263, 262, 262, 261, 260, 259, 258, 258, 257, 256,
        255, 255, 254, 253, 252, 252, 251, 250, 249, 249, 248, 247, 246, 246, 245, 244, 243, 243,
        242, 241, 240, 240, 239, 238, 238, 237, 236, 235, 235, 234, 233, 233, 232, 231, 231, 230,
        229, 228, 228, 227, 226, 226, 225, 224, 224, 223, 222, 222, 221, 220, 220, 219, 218, 218,
        217, 216, 216, 215, 214, 214, 213, 213, 212, 211, 211, 210, 209, 209, 208, 207, 207, 206,
        206, 205, 204, 204, 203, 202, 202, 201, 201, 200, 199, 199, 198, 198, 197, 196, 196, 195,
        195, 194, 193, 193, 192, 192, 191, 191, 190, 189, 189, 188, 188, 187, 187, 186, 185, 185,
        184, 184, 183, 183, 182, 182, 181, 180, 180, 179, 179, 178, 178, 177, 177, 176, 176, 175,
        175, 174, 173, 173, 172, 172, 171, 171, 170, 170, 169, 169, 168, 168, 167, 167, 166, 166,
        165, 165, 164, 164, 163, 163, 162, 162, 161, 161, 160, 160, 159, 159, 158, 158, 157, 157,
        156, 156, 155, 155, 155, 154, 154, 153, 153, 152, 152, 151, 151, 150, 150, 149, 149, 149,
        148, 148, 147, 147, 146, 146, 145, 145, 145, 144, 144, 143, 143, 142, 142, 141, 141, 141,
        140, 140, 139, 139, 138, 138, 138, 137, 137, 136, 136, 136, 135, 135, 134, 134, 134, 133,
        133, 132, 132, 132, 131, 131, 130, 130, 130, 129, 129, 128, 128, 128, 127, 127, 126, 126,
        126, 125, 125, 124, 124, 124, 123, 123, 123, 122, 122, 121, 121, 121, 120, 120, 120, 119,
        119, 119, 118, 118, 117, 117, 117, 116, 116, 116, 115, 115, 115, 114, 114, 114, 113, 113,
        113, 112, 112, 112, 111, 111, 110, 110, 110, 109, 109, 109, 108, 108, 108, 108, 107, 107,
        107, 106, 106, 106
    };
    /**
     * The Mercator Projection Correction Factor at the given Mercator Northing.
     * @param mY The Mercator Northing.
     * @return The correction factor (the cosine of the latitude).
     */
    public static double mercatorCorrectionFactor(int mY) {
        // The Northing is turned into latitude in degrees, then into radians, before the cosine is
        // taken.
        return Math.cos(UnitConvert.DegToRad(UnitConvert.MercatorToWGS84_Y(mY)));
    }

    /**
     * <b>[1024] </b>Mercator correction factor function, looked up from a table.
     * The value is in the interval [106,1222].
     * @param mY The Mercator Northing.
     * @return The correction factor in <b>[1024]</b>.
     */
    public static int mcf1024(int mY) {
        // Example: mY = 40000 and mY = -40000 both give index 2.
        int index = Math.abs(mY) >> 14;
        // Northings past the last band use the last entry instead of throwing.
        return MCF_TABLE[index < MCF_TABLE.length ? index : MCF_TABLE.length - 1];
    }

    /**
     * Heading angle of a Mercator displacement, measured counterclockwise from north.
     * @param dX Mercator delta: A positive Eastward displacement.
     * @param dY Mercator delta: A positive Northward displacement.
     * @return The angle in radians in the range [-PI/2, 3PI/2), or NaN if both deltas are zero.
     */
    public static double deltaToHeading(double dX, double dY) {
        // atan alone only covers (-PI/2, PI/2). A southward delta adds PI, and a pure east or west
        // delta is handled on its own so nothing is divided by zero. Example: dX = 1, dY = 0 (due
        // east) gives -PI/2, and dX = 0, dY = -1 gives PI.
        return (dY > 0)
            ? Math.atan(-dX / dY)
            : (dY == 0)
            ? ((dX == 0) ? Double.NaN : ((dX < 0) ? 0.5 * Math.PI : -0.5 * Math.PI))
            : Math.PI + Math.atan(-dX / dY);
    }

    /**
    * Convert from Latitude-dependent metre to Mercator metre.
    * @param mY Mercator Northing.
    * @param meter [meter]
    * @return Mercator metre [1024]
    */
    public static int toMercatorMeter(int mY, int meter) {
        // Example: meter = 100 at factor 512 gives 102400 / 512 = 200. |meter| must stay below
        // 2^21 or the shift overflows int. The division truncates toward zero.
        return (meter << SHIFT) / mcf1024(mY);
    }
    
    /**
     * Convert from Mercator metre to Latitude-dependent metre.
     * @param mY Mercator Northing.
     * @param mercatorMeter [1024]
     * @return [meter]
     */
    public static int toMeter(int mY, int mercatorMeter) {
        // Example: 200 at factor 512 gives 102400 >> 10 = 100. The product must fit in an int, and
        // the shift rounds negative results down.
        return (mercatorMeter * mcf1024(mY)) >> SHIFT;
    }
    
    /**
     * Distance between two points: the Mercator distance scaled by the correction factor at their mean latitude.
     * @param pnt0 The first point.
     * @param pnt1 The second point.
     * @return The distance, or -1 if a point is undefined or (0, 0).
     */
    public static double geoDistance(GeoPos pnt0, GeoPos pnt1) {
        // (0, 0) counts as unset, matching GeoPos.isValid. The undefined marker is compared by
        // identity, not by equals.
        if (pnt0 == Quantity.UNDEFINED_IGEOPOSITION || pnt1 == Quantity.UNDEFINED_IGEOPOSITION
            || pnt0.getLatitude() == 0 && pnt0.getLongitude() == 0
            || pnt1.getLatitude() == 0 && pnt1.getLongitude() == 0)
            return -1. ;
        // One factor, taken at the mean Northing, is applied to the whole segment.
        double cMPFC = mercatorCorrectionFactor((pnt0.getLatitude() + pnt1.getLatitude()) / 2);

        double dX = pnt0.getLongitude() - pnt1.getLongitude();
        // Longitude wraps with a full circle of 2^25 units, so a delta over half of that is
        // measured the other way round. Example: a delta of 2^25 - 100 becomes 100. The lost sign
        // doesn't matter because dX is squared.
        if (Math.abs(dX) > (1 << 24)) {
            dX = (1 << 25) - Math.abs(dX);
        }
        double dY = pnt0.getLatitude() - pnt1.getLatitude();
        return Math.sqrt((dX * dX + dY * dY)) * cMPFC ;
    }

    /**
    * Get the straight line distance between the given two positions, scaled by the table-based correction factors.
    * @param pnt0 The first position.
    * @param pnt1 The second position.
    * @return The distance, or -1 if a position is null or (0, 0).
    */
    public static int euclideanDistance(GeoPos pnt0, GeoPos pnt1) {
        if (pnt0 == null || pnt1 == null
            || pnt0.getLatitude() == 0 && pnt0.getLongitude() == 0
            || pnt1.getLatitude() == 0 && pnt1.getLongitude() == 0)
            return -1;
        // Table factors are taken at each end point, not at the midpoint as in geoDistance.
        int cMPFC1 = mcf1024(pnt0.getLatitude());
        int cMPFC2 = mcf1024(pnt1.getLatitude());
        long dX = pnt0.getLongitude() - pnt1.getLongitude();
        long dY = pnt0.getLatitude() - pnt1.getLatitude();
        // The length is truncated to an int before scaling.
        int dS = (int) Math.sqrt((dX * dX) + dY * dY);
        // Any bit above 0x7FFFF being set means dS >= 2^19. Equal sign bits in the two latitudes
        // mean the same hemisphere, and the result is dS times the mean of both factors, (c1 + c2)
        // / 2 / 1024. Across the equator two extra 1024 terms (the factor 1.0) are averaged in, so
        // the divisor becomes 4 * 1024. Example: dS = 1000 with both factors at 1024 gives 1000 on
        // either path.
        return ((~0x7FFFF) & dS) != 0
            ? ((pnt0.getLatitude() ^ pnt1.getLatitude()) >= 0)
                ? ((dS >> 8) * (cMPFC1 + cMPFC2)) >> 3 // for dS >= 512K drop the low 8 bits first to avoid int overflow
                : ((dS >> 8) * (cMPFC1 + cMPFC2 + 2048)) >> 4
            : ((pnt0.getLatitude() ^ pnt1.getLatitude()) >= 0)
                ? ((dS * (cMPFC1 + cMPFC2)) >> 11) 
                : (int) (((long) dS * (cMPFC1 + cMPFC2 + 2048)) >> 12);
    }

    /**
    * The Destination point projected from the Original, along the Bearing by the Distance.
    * @param O Starting point.
    * @param bearingDegree Compass bearing expressed in degree. West as negative, east as positive.
    * @param distanceMercatorK Projection distance expressed in Mercator coordinate.
    * @return Destination point.
    */
    public static ILocation geoProjection(GeoPos O, int bearingDegree, int distanceMercatorK) {
        if (O == null) {
            return null;
        }
        // Returns the very same instance, not a copy, so a change to the result also changes O.
        if (distanceMercatorK == 0) {
            return O;
        }
        double bearingRad = bearingDegree * PI_BY_180; // Degrees to Radians.
        // distanceMercatorK must be in the unit of UnitConvert.EARTH_RADIUS for this ratio to be
        // an angle in radians.
        double angularDistance = distanceMercatorK / UnitConvert.EARTH_RADIUS;
        double oLonRad = PI_BY_180 * UnitConvert.MercatorToWGS84_X(O.getLongitude());
        double oLatRad = PI_BY_180 * UnitConvert.MercatorToWGS84_Y(O.getLatitude());

        // Spherical destination formula: bearing 0 points north and positive bearings point east.
        double tmpLat = Math.asin(Math.sin(oLatRad) * Math.cos(angularDistance) + Math.cos(oLatRad) * Math.sin(angularDistance) * Math.cos(bearingRad));
        double tmpLon = oLonRad + Math.asin(Math.sin(angularDistance) / Math.cos(tmpLat) * Math.sin(bearingRad));

        // Converts radians back to degrees, then to Mercator.
        return new GeoPos(UnitConvert.WGS84ToMercator_X(tmpLon * PI_180_INV), UnitConvert.WGS84ToMercator_Y(tmpLat * PI_180_INV));
    }
}

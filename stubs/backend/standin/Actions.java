// Backend stand-in (stubs/): the action table, one parameterised SQL query (or a small handler) per action.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/** The stand-in's action table: each action is a parameterised SQL query plus the reply shape the app parses. */
final class Actions {
    private Actions() {
    }

    /** 10 rows a page; `from` is the row offset (missing: 0). */
    static final String PAGE = " LIMIT 10 OFFSET COALESCE(CAST(:from AS INT), 0)";

    /** Rows whose column equals :param, or every row when :param is missing or empty. */
    static String optional(String column, String param) {
        return "(COALESCE(:" + param + ", '') = '' OR " + column + " = NULLIF(:" + param + ", ''))";
    }

    static String like(String column, String param) {
        return "LOWER(" + column + ") LIKE LOWER(CONCAT('%', COALESCE(:" + param + ", ''), '%'))";
    }

    static String avgRating(String type, String idColumn) {
        return "COALESCE((SELECT CAST(CAST(AVG(CAST(rt.rating AS DECIMAL(4, 2))) AS DECIMAL(3, 1)) AS VARCHAR)"
                + " FROM rating rt WHERE rt.type = '" + type + "' AND rt.id = " + idColumn + "), '') AS rating";
    }

    static final String CUSTNAME = "COALESCE((SELECT cu.custname FROM customer cu WHERE cu.sysloginid = NULLIF(:sysloginid, '')), 'Guest')";

    // Row shapes shared by several actions (column labels = the JSON keys the callers read).
    static final String MED = "SELECT m.medicineid, m.medicinename, m.mcompanyid, m.pack, m.mrp, m.divisionid, d.divisionname,"
            + " m.primaryuse, m.genericformula, co.companyname, co.cmpaddress, co.companyphno, co.companymobno,"
            + " ci.cityname AS cmp_cityname, st.statename AS cmp_statename, ci.cityname, st.statename, m.status, m.remark"
            + " FROM medicine m JOIN company co ON co.mcompanyid = m.mcompanyid LEFT JOIN division d ON d.divisionid = m.divisionid"
            + " LEFT JOIN city ci ON ci.cityid = co.cityid LEFT JOIN state st ON st.stateid = ci.stateid";
    static final String MED_ORDER = " ORDER BY m.medicinename, m.medicineid";
    static final String GEN = "SELECT g.genericid, g.genericname, g.gendetails FROM generic g";
    static final String GEN_ORDER = " ORDER BY g.genericname, g.genericid";
    static final String STK = "SELECT s.stockistid, s.stockistname, s.stkaddress, s.stkphno, s.stkmobno, s.stkmobno2, s.stkmobno3,"
            + " s.lat, s.lng, s.stkcontactperson, ci.cityname, st.statename"
            + " FROM stockist s JOIN city ci ON ci.cityid = s.cityid JOIN state st ON st.stateid = ci.stateid";
    static final String STK_ORDER = " ORDER BY s.stockistname, s.stockistid";
    static final String MR = "SELECT r.mrid, r.mrname, r.mraddress, r.remark, r.mrphno, r.mrmobno, r.mrmobno2, r.mrmobno3,"
            + " co.companyname, ci.cityname, st.statename, r.divisionid, d.divisionname"
            + " FROM mr r JOIN division d ON d.divisionid = r.divisionid JOIN company co ON co.mcompanyid = d.mcompanyid"
            + " JOIN city ci ON ci.cityid = r.cityid JOIN state st ON st.stateid = ci.stateid";
    static final String MR_ORDER = " ORDER BY r.mrname, r.mrid";
    static final String CMP = "SELECT co.mcompanyid, co.companyname, co.cmpaddress, co.companyphno, co.companymobno, co.remark,"
            + " ci.cityname, st.statename"
            + " FROM company co JOIN city ci ON ci.cityid = co.cityid JOIN state st ON st.stateid = ci.stateid";
    static final String CMP_ORDER = " ORDER BY co.companyname, co.mcompanyid";
    static final String DIV = "SELECT d.divisionid, d.divisionname, d.mcompanyid, co.companyname, d.address, d.mobileno, d.phoneno,"
            + " d.remark, ci.cityname, st.statename"
            + " FROM division d JOIN company co ON co.mcompanyid = d.mcompanyid"
            + " JOIN city ci ON ci.cityid = d.cityid JOIN state st ON st.stateid = ci.stateid";
    static final String DIV_ORDER = " ORDER BY d.divisionname, d.divisionid";

    // Sources of the linked lists: the medicines (MEDS_*) and divisions (DIVS_*) a company, rep, division,
    // stockist, use or generic stands for. With a medicineid, the company source narrows to that medicine.
    static final String MEDS_COMPANY = "SELECT mm.medicineid FROM medicine mm WHERE"
            + " (COALESCE(:medicineid, '') <> '' AND mm.medicineid = NULLIF(:medicineid, ''))"
            + " OR (COALESCE(:medicineid, '') = '' AND mm.mcompanyid = NULLIF(:companyid, ''))";
    static final String DIVS_COMPANY = "SELECT dd.divisionid FROM division dd WHERE"
            + " (COALESCE(:medicineid, '') <> '' AND dd.divisionid = (SELECT m2.divisionid FROM medicine m2 WHERE m2.medicineid = NULLIF(:medicineid, '')))"
            + " OR (COALESCE(:medicineid, '') = '' AND dd.mcompanyid = NULLIF(:companyid, ''))";
    static final String DIVS_MR = "SELECT r2.divisionid FROM mr r2 WHERE r2.mrid = NULLIF(:mrid, '')";
    static final String MEDS_MR = "SELECT mm.medicineid FROM medicine mm WHERE mm.divisionid IN (" + DIVS_MR + ")";
    static final String DIVS_DIVISION = "SELECT dd.divisionid FROM division dd WHERE dd.divisionid = NULLIF(:divisionid, '')";
    static final String MEDS_DIVISION = "SELECT mm.medicineid FROM medicine mm WHERE mm.divisionid = NULLIF(:divisionid, '')";
    static final String DIVS_STOCKIST = "SELECT sd2.divisionid FROM stockist_division sd2 WHERE sd2.stockistid = NULLIF(:stockistid, '')";
    static final String MEDS_STOCKIST = "SELECT mm.medicineid FROM medicine mm WHERE mm.divisionid IN (" + DIVS_STOCKIST + ")";
    static final String MEDS_USE = "SELECT mm.medicineid FROM medicine mm WHERE mm.primaryuse = :primaryuse";
    static final String DIVS_USE = "SELECT mm.divisionid FROM medicine mm WHERE mm.primaryuse = :primaryuse";
    static final String MEDS_GENERIC = "SELECT mg2.medicineid FROM medicine_generic mg2 WHERE mg2.genericid = NULLIF(:genericid, '')";
    static final String DIVS_GENERIC = "SELECT mm.divisionid FROM medicine mm WHERE mm.medicineid IN (" + MEDS_GENERIC + ")";

    static String medicinesOf(String meds) {
        return MED + " WHERE m.medicineid IN (" + meds + ")" + MED_ORDER + PAGE;
    }

    static String genericsOf(String meds) {
        return GEN + " WHERE g.genericid IN (SELECT mg.genericid FROM medicine_generic mg WHERE mg.medicineid IN (" + meds + "))"
                + GEN_ORDER + PAGE;
    }

    static String stockistsOf(String divs) {
        return STK + " WHERE " + optional("s.cityid", "cityid")
                + " AND s.stockistid IN (SELECT sd.stockistid FROM stockist_division sd WHERE sd.divisionid IN (" + divs + "))"
                + STK_ORDER + PAGE;
    }

    static String mrsOf(String divs) {
        return MR + " WHERE " + optional("r.cityid", "cityid") + " AND r.divisionid IN (" + divs + ")" + MR_ORDER + PAGE;
    }

    static String companiesOf(String divs) {
        return CMP + " WHERE co.mcompanyid IN (SELECT d3.mcompanyid FROM division d3 WHERE d3.divisionid IN (" + divs + "))"
                + CMP_ORDER + PAGE;
    }

    static String divisionsOf(String divs) {
        return DIV + " WHERE d.divisionid IN (" + divs + ")" + DIV_ORDER + PAGE;
    }

    /** Actions whose `type` param picks the query; each section adds the types it owns. Reply: bare array ([] for an unknown type). */
    static final class Typed {
        private final Backend b;
        private final Map<String, Map<String, String>> byAction = new HashMap<>();

        Typed(Backend b) {
            this.b = b;
        }

        void add(String action, String type, String sql) {
            Map<String, String> types = byAction.get(action);
            if (types == null) {
                Map<String, String> created = new LinkedHashMap<>();
                byAction.put(action, created);
                b.custom(action, p -> {
                    String q = created.get(p.get("type") == null ? "" : p.get("type").trim());
                    return q == null ? "[]" : b.json(b.query(q, p));
                });
                types = created;
            }
            types.put(type, sql);
        }
    }

    static String newOtp() {
        return String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
    }

    static void ratings(Backend b, String type, String idParam) {
        b.data(type + "_ratinglist",
                "SELECT custname, rating FROM rating WHERE type = '" + type + "' AND id = NULLIF(:" + idParam + ", '')"
                        + " ORDER BY ratingid DESC" + PAGE);
        b.write(type + "_ratingadd", "Thank you for your rating",
                "INSERT INTO rating (type, id, sysloginid, custname, rating) VALUES ('" + type + "', NULLIF(:" + idParam + ", ''),"
                        + " NULLIF(:sysloginid, ''), " + CUSTNAME + ", :rating)");
    }

    static void register(Backend b) {
        Typed typed = new Typed(b);

        // ---- start ----
        b.object("devicereg", "INSERT INTO device (device_id, model) VALUES (:device_id, :model)",
                "SELECT MAX(id) AS getdeviceid FROM device WHERE device_id = :device_id");

        // ---- sign in ----
        b.custom("register", p -> {
            String mobile = p.get("mobile") == null ? "" : p.get("mobile").trim();
            if (mobile.isEmpty()) {
                return b.json(Backend.status("Fail", "Enter mobile number"));
            }
            Map<String, String> q = new HashMap<>(p);
            q.put("mobile", mobile);
            q.put("otp", newOtp());
            if (b.query("SELECT sysloginid FROM customer WHERE mobile = :mobile", q).isEmpty()) {
                b.update("INSERT INTO customer (custname, mobile, otp, stateid, cityid, deviceid)"
                        + " VALUES (:custname, :mobile, :otp, NULLIF(:stateid, ''), NULLIF(:cityid, ''), COALESCE(:deviceid, ''))", q);
            } else {
                b.update("UPDATE customer SET otp = :otp, custname = COALESCE(NULLIF(:custname, ''), custname),"
                        + " stateid = COALESCE(NULLIF(:stateid, ''), stateid), cityid = COALESCE(NULLIF(:cityid, ''), cityid),"
                        + " deviceid = COALESCE(NULLIF(:deviceid, ''), deviceid) WHERE mobile = :mobile", q);
            }
            System.out.println("OTP for " + mobile + ": " + q.get("otp"));
            return b.json(Backend.status("Success", "OTP sent to " + mobile));
        });
        b.object("otpconfirm",
                "UPDATE customer SET status = 'Activated', deviceid = COALESCE(NULLIF(:deviceid, ''), deviceid)"
                        + " WHERE mobile = :mobile AND otp = :otp",
                "SELECT 'Activated' AS status, c.sysroleid, c.sysloginid, c.custname, c.mobile, c.stateid, s.statename,"
                        + " ci.cityname, c.cityid, c.deviceid"
                        + " FROM customer c LEFT JOIN state s ON s.stateid = c.stateid LEFT JOIN city ci ON ci.cityid = c.cityid"
                        + " WHERE c.mobile = :mobile AND c.otp = :otp");
        b.custom("resendotp", p -> {
            Map<String, String> q = new HashMap<>(p);
            List<Map<String, Object>> rows = b.query("SELECT otp FROM customer WHERE mobile = :mobile", q);
            if (rows.isEmpty()) {
                return b.json(Backend.status("Fail", "Mobile number not registered"));
            }
            // a new code never repeats the one it replaces, so the old one stops confirming
            do {
                q.put("otp", newOtp());
            } while (q.get("otp").equals(rows.get(0).get("otp")));
            b.update("UPDATE customer SET otp = :otp WHERE mobile = :mobile", q);
            System.out.println("OTP for " + p.get("mobile") + ": " + q.get("otp"));
            return b.json(Backend.status("Success", "OTP sent to " + p.get("mobile")));
        });
        b.array("state", "SELECT stateid, statename FROM state ORDER BY statename");
        // also CityActivity's list (stateid = login_state_id)
        b.array("city", "SELECT c.cityid, c.cityname, c.stateid, s.statename FROM city c JOIN state s ON s.stateid = c.stateid"
                + " WHERE c.stateid = NULLIF(:stateid, '') ORDER BY c.cityname");

        // ---- home and city ----
        // Every ad of the city (any city when cityid is not sent), the asked adlocid first: element 0 is the screen's own ad.
        b.data("advertisementlistview",
                "SELECT mediapath, advertisementname, address, mobileno, url, message FROM advertisement"
                        + " WHERE " + optional("cityid", "cityid")
                        + " ORDER BY CASE WHEN adlocid = NULLIF(:adlocid, '') THEN 0 ELSE 1 END, advertisementid");
        b.array("searchcity", "SELECT c.cityid, c.cityname, c.stateid FROM city c WHERE " + like("c.cityname", "searchitem")
                + " ORDER BY c.cityname");

        // ---- doctors, hospitals, ratings, comments, images ----
        String doctor = "SELECT d.doctorid, d.doctorname, d.degree, d.contactperson, d.doctorspeci, d.phoneno, d.mobno, d.mobno2,"
                + " d.mobno3, d.address, " + avgRating("doctor", "d.doctorid") + ", d.lat, d.lng FROM doctor d"
                + " WHERE d.cityid = NULLIF(:cityid, '')";
        b.array("doctorlist", doctor + " ORDER BY d.doctorid" + PAGE);
        b.array("search_doctor", doctor + " AND (" + like("d.doctorname", "searchdoctor") + " OR "
                + like("d.doctorspeci", "searchdoctor") + ") ORDER BY d.doctorid" + PAGE);
        String hospital = "SELECT h.hospitalid, h.hospitalname, h.contactperson, h.other1, h.other2, h.phoneno, h.mobno, h.mobno2,"
                + " h.mobno3, h.address, " + avgRating("hospital", "h.hospitalid") + ", h.lat, h.lng FROM hospital h"
                + " WHERE h.cityid = NULLIF(:cityid, '')";
        b.array("hospitallist", hospital + " ORDER BY h.hospitalid" + PAGE);
        b.array("search_hospital", hospital + " AND (" + like("h.hospitalname", "searchhospital") + " OR "
                + like("h.other2", "searchhospital") + ") ORDER BY h.hospitalid" + PAGE);
        ratings(b, "doctor", "doctorid");
        ratings(b, "hospital", "hospitalid");
        // type = come_from (doctor, hospital, medical, bloodbank, pathology, stockist), id = comman_id; `to` is ignored
        b.data("commentlist", "SELECT custname, comment, add_date FROM comment WHERE type = :type AND id = NULLIF(:id, '')"
                + " ORDER BY add_date DESC, commentid DESC" + PAGE);
        b.write("commentadd", "Comment added",
                "INSERT INTO comment (type, id, sysloginid, custname, comment) VALUES (:type, NULLIF(:id, ''),"
                        + " NULLIF(:sysloginid, ''), " + CUSTNAME + ", :comment)");
        b.data("imagelist", "SELECT mediapath FROM image WHERE type = :type AND id = NULLIF(:id, '') ORDER BY imageid");

        // ---- medical stores, blood banks, labs ----
        String medical = "SELECT m.medicalid, m.medicalname, m.contactperson, m.address, m.phoneno, m.mobno, m.mobno2, m.mobno3, "
                + avgRating("medical", "m.medicalid") + ", m.lat, m.lng FROM medical m WHERE m.cityid = NULLIF(:cityid, '')";
        b.array("medicallist", medical + " ORDER BY m.medicalid" + PAGE);
        b.array("search_medical", medical + " AND " + like("m.medicalname", "searchmedical") + " ORDER BY m.medicalid" + PAGE);
        String bloodbank = "SELECT bb.bloodbankid, bb.bloodbankname, bb.contactperson, bb.phoneno, bb.mobno, bb.mobno2, bb.mobno3,"
                + " bb.address, " + avgRating("bloodbank", "bb.bloodbankid") + ", bb.lat, bb.lng FROM bloodbank bb"
                + " WHERE bb.cityid = NULLIF(:cityid, '')";
        b.array("bloodbanklist", bloodbank + " ORDER BY bb.bloodbankid" + PAGE);
        b.array("search_bloodbank", bloodbank + " AND " + like("bb.bloodbankname", "searchbloodbank")
                + " ORDER BY bb.bloodbankid" + PAGE);
        String pathology = "SELECT p.pathologyid, p.pathologyname, p.contactperson, p.service, p.remark, p.other, p.phoneno, p.mobno,"
                + " p.mobno2, p.mobno3, p.address, " + avgRating("pathology", "p.pathologyid") + ", p.lat, p.lng FROM pathology p"
                + " WHERE p.cityid = NULLIF(:cityid, '')";
        b.array("pathologylist", pathology + " ORDER BY p.pathologyid" + PAGE);
        b.array("search_pathology", pathology + " AND (" + like("p.pathologyname", "searchpathology") + " OR "
                + like("p.service", "searchpathology") + ") ORDER BY p.pathologyid" + PAGE);
        ratings(b, "medical", "medicalid");
        ratings(b, "bloodbank", "bloodbankid");
        ratings(b, "pathology", "pathologyid");

        // ---- medicines, generics, uses, substitutes, categories, franchises ----
        // Medicines and generics are not tied to a city: the cityid these lists send is not used.
        b.array("allmedicine", MED + " WHERE m.categoryid = NULLIF(:medcategoryid, '')" + MED_ORDER + PAGE);
        typed.add("cmpmedicine", "medicine", medicinesOf(MEDS_COMPANY));
        typed.add("cmpmedicine", "generic", genericsOf(MEDS_COMPANY));
        typed.add("cmpmedicine", "substitute", MED + " WHERE m.medicineid <> NULLIF(:medicineid, '')"
                + " AND m.genericformula = (SELECT m4.genericformula FROM medicine m4 WHERE m4.medicineid = NULLIF(:medicineid, ''))"
                + MED_ORDER + PAGE);
        typed.add("mr_medicine", "medicine", medicinesOf(MEDS_MR));
        typed.add("mr_medicine", "generic", genericsOf(MEDS_MR));
        typed.add("div_medicine", "medicine", medicinesOf(MEDS_DIVISION));
        typed.add("div_medicine", "generic", genericsOf(MEDS_DIVISION));
        typed.add("primaryusedetail", "medicine", medicinesOf(MEDS_USE));
        typed.add("primaryusedetail", "generic", genericsOf(MEDS_USE));
        b.array("genmedicine", medicinesOf(MEDS_GENERIC));
        b.array("singlegeneric", MED + " WHERE m.medicineid IN (" + MEDS_GENERIC + ")"
                + " AND (SELECT COUNT(*) FROM medicine_generic mg WHERE mg.medicineid = m.medicineid) = 1" + MED_ORDER + PAGE);
        b.array("combinationgeneric", MED + " WHERE m.medicineid IN (" + MEDS_GENERIC + ")"
                + " AND (SELECT COUNT(*) FROM medicine_generic mg WHERE mg.medicineid = m.medicineid) > 1" + MED_ORDER + PAGE);
        // MedicineListActivity and SearchMedicinesActivity both read {data:[...]}
        b.data("medicinesearch", MED + " WHERE " + like("m.medicinename", "medicinename") + MED_ORDER + PAGE);
        // Stockist's medicines through a cursor: the reply's from/tablno come back in the next request; tablno is unused.
        b.custom("stkmedicion", p -> {
            int from;
            try {
                from = Math.max(0, Integer.parseInt(p.get("from") == null ? "0" : p.get("from").trim()));
            } catch (NumberFormatException e) {
                from = 0;
            }
            Map<String, String> q = new HashMap<>(p);
            q.put("from", String.valueOf(from));
            List<Map<String, Object>> rows = b.query(medicinesOf(MEDS_STOCKIST), q);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("status", "Success");
            r.put("tablno", "0");
            r.put("from", String.valueOf(from + rows.size()));
            r.put("data", rows);
            return b.json(r);
        });
        b.array("allgeneric", GEN + " WHERE g.categoryid = NULLIF(:gencategoryid, '')" + GEN_ORDER + PAGE);
        b.array("search_generic", GEN + " WHERE " + optional("g.categoryid", "gencategoryid")
                + " AND " + like("g.genericname", "searchgeneric") + GEN_ORDER + PAGE);
        b.array("allprimaryuse", "SELECT pu.primaryuse FROM primaryuse pu WHERE pu.categoryid = NULLIF(:medcategoryid, '')"
                + " ORDER BY pu.primaryuse" + PAGE);
        b.array("primaryuse", "SELECT pu.primaryuse FROM primaryuse pu WHERE " + optional("pu.categoryid", "medcategoryid")
                + " AND " + like("pu.primaryuse", "primaryuse") + " ORDER BY pu.primaryuse" + PAGE);
        b.array("medcategory", "SELECT categoryid, categoryname FROM category ORDER BY categoryid");
        // The city's franchises.
        b.array("franchiselist", "SELECT f.frenchid, f.frenchname, f.firmname, f.address, f.contactno, f.contactno2,"
                + " f.contactperson, f.personno FROM franchise f WHERE f.cityid = NULLIF(:cityid, '') ORDER BY f.frenchid");

        // ---- stockists, reps, companies, divisions ----
        String carriesCategory = "SELECT sd.stockistid FROM stockist_division sd JOIN division d5 ON d5.divisionid = sd.divisionid"
                + " JOIN company c5 ON c5.mcompanyid = d5.mcompanyid WHERE c5.categoryid = NULLIF(:medcategoryid, '')";
        b.array("allstockist", STK + " WHERE s.cityid = NULLIF(:cityid, '') AND s.stockistid IN (" + carriesCategory + ")"
                + STK_ORDER + PAGE);
        typed.add("cmpmedicine", "stockist", stockistsOf(DIVS_COMPANY));
        typed.add("cmpmedicine", "mr", mrsOf(DIVS_COMPANY));
        typed.add("cmpmedicine", "company", companiesOf(DIVS_COMPANY));
        typed.add("cmpmedicine", "division", divisionsOf(DIVS_COMPANY));
        typed.add("mr_medicine", "stockist", stockistsOf(DIVS_MR));
        typed.add("mr_medicine", "company", companiesOf(DIVS_MR));
        typed.add("mr_medicine", "division", divisionsOf(DIVS_MR));
        typed.add("div_medicine", "stockist", stockistsOf(DIVS_DIVISION));
        typed.add("div_medicine", "mr", mrsOf(DIVS_DIVISION));
        typed.add("div_medicine", "company", companiesOf(DIVS_DIVISION));
        typed.add("primaryusedetail", "stockist", stockistsOf(DIVS_USE));
        typed.add("primaryusedetail", "mr", mrsOf(DIVS_USE));
        typed.add("primaryusedetail", "company", companiesOf(DIVS_USE));
        typed.add("primaryusedetail", "division", divisionsOf(DIVS_USE));
        typed.add("stkdivision", "medicine", medicinesOf(MEDS_STOCKIST));
        typed.add("stkdivision", "generic", genericsOf(MEDS_STOCKIST));
        typed.add("stkdivision", "mr", mrsOf(DIVS_STOCKIST));
        typed.add("stkdivision", "company", companiesOf(DIVS_STOCKIST));
        typed.add("stkdivision", "division", divisionsOf(DIVS_STOCKIST));
        b.array("genericstockist", stockistsOf(DIVS_GENERIC));
        // Cities of the state (stateid) with stockists for the source: type picks what id names.
        b.data("stockistcitysearch", "SELECT DISTINCT c.cityid, c.cityname FROM city c JOIN stockist s ON s.cityid = c.cityid"
                + " JOIN stockist_division sd ON sd.stockistid = s.stockistid JOIN division d ON d.divisionid = sd.divisionid"
                + " JOIN company co ON co.mcompanyid = d.mcompanyid"
                + " WHERE c.stateid = NULLIF(:stateid, '') AND ("
                + " (:type = 'medicinecategory' AND co.categoryid = NULLIF(:id, ''))"
                + " OR (:type = 'medicine' AND d.divisionid = (SELECT m.divisionid FROM medicine m WHERE m.medicineid = NULLIF(:id, '')))"
                + " OR (:type = 'company' AND d.mcompanyid = NULLIF(:id, ''))"
                + " OR (:type = 'mr' AND d.divisionid = (SELECT r.divisionid FROM mr r WHERE r.mrid = NULLIF(:id, '')))"
                + " OR (:type = 'division' AND d.divisionid = NULLIF(:id, '')))"
                + " ORDER BY c.cityname");
        b.data("genericstockistcity", "SELECT DISTINCT c.cityid, c.cityname FROM city c JOIN stockist s ON s.cityid = c.cityid"
                + " JOIN stockist_division sd ON sd.stockistid = s.stockistid"
                + " WHERE c.stateid = NULLIF(:stateid, '') AND sd.divisionid IN (" + DIVS_GENERIC + ") ORDER BY c.cityname");
        b.data("stockistsearch", STK + " WHERE s.cityid = NULLIF(:cityid, '') AND " + like("s.stockistname", "stockistname")
                + STK_ORDER + PAGE);
        b.array("allmr", MR + " WHERE r.cityid = NULLIF(:cityid, '') AND co.categoryid = NULLIF(:medcategoryid, '')"
                + MR_ORDER + PAGE);
        // MrListActivity's category popup sends type=mr with the category id, so "mr" means a category here.
        b.data("mrcitysearch", "SELECT DISTINCT c.cityid, c.cityname FROM city c JOIN mr r ON r.cityid = c.cityid"
                + " JOIN division d ON d.divisionid = r.divisionid JOIN company co ON co.mcompanyid = d.mcompanyid"
                + " WHERE c.stateid = NULLIF(:stateid, '') AND ("
                + " (:type IN ('mr', 'medicinecategory') AND co.categoryid = NULLIF(:id, ''))"
                + " OR (:type = 'medicine' AND r.divisionid = (SELECT m.divisionid FROM medicine m WHERE m.medicineid = NULLIF(:id, '')))"
                + " OR (:type = 'company' AND co.mcompanyid = NULLIF(:id, ''))"
                + " OR (:type = 'stockist' AND r.divisionid IN (SELECT sd.divisionid FROM stockist_division sd WHERE sd.stockistid = NULLIF(:id, '')))"
                + " OR (:type = 'division' AND r.divisionid = NULLIF(:id, '')))"
                + " ORDER BY c.cityname");
        b.data("mrsearch", MR + " WHERE r.cityid = NULLIF(:cityid, '') AND " + like("r.mrname", "mrname") + MR_ORDER + PAGE);
        // With a stockistid (CompanyListActivity's stockist state) the companies it carries; otherwise category and city.
        b.array("allcompany", CMP + " WHERE (COALESCE(:stockistid, '') <> '' AND co.mcompanyid IN"
                + " (SELECT d3.mcompanyid FROM division d3 WHERE d3.divisionid IN (" + DIVS_STOCKIST + ")))"
                + " OR (COALESCE(:stockistid, '') = '' AND co.categoryid = NULLIF(:medcategoryid, '') AND co.cityid = NULLIF(:cityid, ''))"
                + CMP_ORDER + PAGE);
        b.array("genericcompany", companiesOf(DIVS_GENERIC));
        b.array("search_company", CMP + " WHERE co.cityid = NULLIF(:cityid, '') AND " + like("co.companyname", "searchcompany")
                + CMP_ORDER + PAGE);

        // ---- offers ----
        String offers = "SELECT o.offerid, o.offername, o.productname, o.price, o.offerprice, o.pack, o.quantity, c.custname,"
                + " c.firmname, c.mobile AS mobileno, c.address, o.expirydate"
                + " FROM offer o LEFT JOIN customer c ON c.sysloginid = o.sysloginid WHERE o.cityid = NULLIF(:cityid, '')";
        b.data("viewofferlist", offers + " ORDER BY o.offerid DESC" + PAGE);
        b.data("offersearch", offers + " AND (" + like("o.offername", "searchdata") + " OR " + like("o.productname", "searchdata")
                + ") ORDER BY o.offerid DESC" + PAGE);
        // offerlimit = how many offers the user has posted (the app compares it with the offer_limit setting)
        b.custom("offerlimit", p -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("status", "Success");
            r.put("data", b.query("SELECT CAST(COUNT(*) AS VARCHAR) AS offerlimit FROM offer"
                    + " WHERE sysloginid = NULLIF(:sysloginid, '')", p));
            return b.json(r);
        });
        b.custom("myoffer", p -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("status", "Success");
            r.put("data", b.query("SELECT offerid, offername, productname, price, offerprice, expirydate, cityid, stateid, pack,"
                    + " quantity FROM offer WHERE sysloginid = NULLIF(:sysloginid, '') ORDER BY offerid DESC", p));
            return b.json(r);
        });
        b.write("addoffer", "Offer data saved",
                "INSERT INTO offer (sysloginid, offername, productname, price, offerprice, expirydate, cityid, stateid, pack, quantity)"
                        + " VALUES (NULLIF(:sysloginid, ''), :offername, :productname, :price, :offerprice, :expdate,"
                        + " NULLIF(:cityid, ''), NULLIF(:stateid, ''), :pack, :quantity)");
        b.write("editoffer", "Offer data updated",
                "UPDATE offer SET offername = :offername, productname = :productname, price = :price, offerprice = :offerprice,"
                        + " expirydate = :expdate, cityid = NULLIF(:cityid, ''), stateid = NULLIF(:stateid, ''), pack = :pack,"
                        + " quantity = :quantity WHERE offerid = NULLIF(:offerid, '') AND sysloginid = NULLIF(:sysloginid, '')");

        // ---- profile, notifications, add data ----
        b.object("viewprofile", "SELECT 'Success' AS status, c.sysloginid, c.custname, c.mobile, c.address, c.mobile2, c.firmname,"
                + " c.stateid, s.statename, c.cityid, ci.cityname"
                + " FROM customer c LEFT JOIN state s ON s.stateid = c.stateid LEFT JOIN city ci ON ci.cityid = c.cityid"
                + " WHERE c.sysloginid = NULLIF(:loginid, '')");
        b.write("editprofile", "Profile updated",
                "UPDATE customer SET custname = COALESCE(:custname, custname), mobile = COALESCE(NULLIF(:mobile, ''), mobile),"
                        + " firmname = COALESCE(:firmname, firmname), address = COALESCE(:address, address),"
                        + " mobile2 = COALESCE(:mobile2, mobile2), stateid = COALESCE(NULLIF(:stateid, ''), stateid),"
                        + " cityid = COALESCE(NULLIF(:cityid, ''), cityid) WHERE sysloginid = NULLIF(:loginid, '')");
        // notifications for everyone (sysloginid NULL) and for this user; `to` is ignored
        b.data("notificationlist", "SELECT notid, msg, nottype, time, add_date FROM notification"
                + " WHERE sysloginid IS NULL OR sysloginid = NULLIF(:sysloginid, '') ORDER BY add_date DESC, notid DESC" + PAGE);
        // the add forms' choosers: the category's companies, a company's divisions
        b.array("companyspinner", "SELECT mcompanyid, companyname FROM company WHERE categoryid = NULLIF(:category_id, '')"
                + " ORDER BY companyname, mcompanyid");
        b.array("divisionspinner", "SELECT divisionid, divisionname FROM division WHERE mcompanyid = NULLIF(:mcompanyid, '')"
                + " ORDER BY divisionname, divisionid");
        // The add forms send the keys of the rows they create; a missing city falls back to the poster's (or the company's).
        b.write("addcompany", "Company added",
                "INSERT INTO company (companyname, cmpaddress, companyphno, companymobno, remark, categoryid, cityid)"
                        + " VALUES (:companyname, :cmpaddress, :companyphno, :companymobno, COALESCE(:remark, ''),"
                        + " COALESCE(NULLIF(:category_id, ''), 1), COALESCE(NULLIF(:cityid, ''),"
                        + " (SELECT cu.cityid FROM customer cu WHERE cu.sysloginid = NULLIF(:sysloginid, '')), 1))");
        b.write("adddivision", "Division added",
                "INSERT INTO division (divisionname, mcompanyid, address, phoneno, mobileno, remark, cityid)"
                        + " VALUES (:divisionname, NULLIF(:mcompanyid, ''), :address, :phoneno, :mobileno, COALESCE(:remark, ''),"
                        + " COALESCE(NULLIF(:cityid, ''), (SELECT co.cityid FROM company co WHERE co.mcompanyid = NULLIF(:mcompanyid, '')), 1))");
        b.write("addmedicine", "Medicine added",
                "INSERT INTO medicine (medicinename, mcompanyid, divisionid, pack, mrp, primaryuse, genericformula, categoryid)"
                        + " VALUES (:medicinename, NULLIF(:mcompanyid, ''), NULLIF(:divisionid, ''), :pack, :mrp, :primaryuse,"
                        + " COALESCE(:genericformula, ''), COALESCE(NULLIF(:category_id, ''), 1))",
                "INSERT INTO medicine_generic (medicineid, genericid) SELECT (SELECT MAX(medicineid) FROM medicine), g.genericid"
                        + " FROM generic g WHERE LOWER(COALESCE(:genericformula, '')) LIKE CONCAT('%', LOWER(g.genericname), '%')",
                "INSERT INTO primaryuse (primaryuse, categoryid) SELECT :primaryuse, COALESCE(NULLIF(:category_id, ''), 1) FROM DUAL"
                        + " WHERE COALESCE(:primaryuse, '') <> '' AND NOT EXISTS (SELECT 1 FROM primaryuse pu"
                        + " WHERE pu.primaryuse = :primaryuse AND pu.categoryid = COALESCE(NULLIF(:category_id, ''), 1))");
    }
}

-- Backend stand-in (stubs/): seed rows, loaded after schema.sql, ids count 1, 2, 3... in insertion order.

-- ---- sign in ----
-- states 1 Maharashtra, 2 Gujarat, 3 Karnataka, cities 1 Pune, 2 Mumbai, 3 Nagpur (state 1), 4 Ahmedabad, 5 Surat (state 2), 6 Bengaluru (state 3)
INSERT INTO state (statename) VALUES ('Maharashtra'), ('Gujarat'), ('Karnataka');
INSERT INTO city (cityname, stateid) VALUES ('Pune', 1), ('Mumbai', 1), ('Nagpur', 1), ('Ahmedabad', 2), ('Surat', 2), ('Bengaluru', 3);

-- ---- home and city ----
INSERT INTO advertisement (adlocid, cityid, advertisementname, mediapath, address, mobileno, url, message)
SELECT l.a, c.cityid,
       ARRAY['City Care Pharmacy', 'Wellness Diagnostics', 'Health First Clinic', 'Quick Meds Delivery'][MOD(l.a, 4) + 1] || ' ' || c.cityname,
       'media/advert.png',
       'Main Road, ' || c.cityname,
       '98' || LPAD(CAST(c.cityid * 1000 + l.a AS VARCHAR), 8, '0'),
       CASE WHEN MOD(l.a, 3) = 0 THEN '' WHEN l.a = 5 THEN 'www.example.com/ad5' ELSE 'http://www.example.com/ad' || l.a END,
       CASE WHEN MOD(l.a, 2) = 0 THEN '' ELSE 'Flat 10% off on all medicines this week' END
FROM (SELECT x AS a FROM SYSTEM_RANGE(1, 30) r(x) WHERE x IN (1, 2, 5, 8, 11, 14, 17, 22, 24, 26, 28, 30)) l
CROSS JOIN (SELECT cityid, cityname FROM city WHERE cityid IN (1, 2)) c
ORDER BY c.cityid, l.a;

-- ---- doctors, hospitals, ratings, comments, images ----
-- x 1..14 in city 1, 15..17 in city 2, 18..19 in city 4, every 5th row has no lat/lng, every 7th no lng
INSERT INTO doctor (doctorname, degree, contactperson, doctorspeci, phoneno, mobno, mobno2, mobno3, address, lat, lng, cityid)
SELECT 'Doctor ' || t.x || ' ' || ARRAY['Sharma', 'Patel', 'Kulkarni', 'Deshpande', 'Joshi', 'Mehta', 'Rao', 'Iyer', 'Gupta', 'Shah', 'Nair', 'Verma', 'Kapoor', 'Singh'][MOD(t.x, 14) + 1],
       ARRAY['MBBS', 'MBBS, MD', 'MBBS, MS', 'BDS', 'MBBS, DNB'][MOD(t.x, 5) + 1],
       'Receptionist ' || t.x,
       ARRAY['General Physician', 'Paediatrician', 'Cardiologist', 'Dermatologist', 'Orthopaedic', 'Gynaecologist', 'ENT Specialist', 'Dentist', 'Neurologist', 'Ophthalmologist', 'Psychiatrist', 'Diabetologist', 'Urologist', 'Pulmonologist'][MOD(t.x - 1, 14) + 1],
       CASE WHEN MOD(t.x, 4) = 0 THEN '' ELSE '020-24' || LPAD(CAST(t.x AS VARCHAR), 6, '0') END,
       '98220' || LPAD(CAST(t.x AS VARCHAR), 5, '0'),
       CASE WHEN MOD(t.x, 2) = 0 THEN '98221' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       CASE WHEN MOD(t.x, 3) = 0 THEN '98222' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       'Clinic ' || t.x || ', MG Road, ' || c.cityname,
       CASE WHEN MOD(t.x, 5) = 0 THEN NULL ELSE '18.5' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       CASE WHEN MOD(t.x, 5) = 0 OR MOD(t.x, 7) = 0 THEN NULL ELSE '73.8' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       c.cityid
FROM (SELECT x, CASE WHEN x <= 14 THEN 1 WHEN x <= 17 THEN 2 ELSE 4 END AS cid FROM SYSTEM_RANGE(1, 19) r(x)) t
JOIN city c ON c.cityid = t.cid ORDER BY t.x;

INSERT INTO hospital (hospitalname, contactperson, other1, other2, phoneno, mobno, mobno2, mobno3, address, lat, lng, cityid)
SELECT 'Hospital ' || t.x || ' ' || ARRAY['Sanjeevani', 'Lifeline', 'Sahyadri', 'Jeevan', 'Arogya', 'Navjeevan', 'Shree', 'Matrukrupa', 'Dhanvantari', 'Sai', 'Ganga', 'Om', 'Surya', 'Aastha'][MOD(t.x - 1, 14) + 1],
       'Admin Desk ' || t.x,
       'Dr. A ' || ARRAY['Sharma', 'Patel', 'Joshi', 'Rao'][MOD(t.x, 4) + 1] || ', Dr. B ' || ARRAY['Mehta', 'Iyer', 'Gupta'][MOD(t.x, 3) + 1],
       ARRAY['Multispeciality', 'Maternity', 'Cardiac Care', 'Orthopaedic', 'Eye Care', 'Paediatric'][MOD(t.x, 6) + 1],
       CASE WHEN MOD(t.x, 4) = 0 THEN '' ELSE '020-25' || LPAD(CAST(t.x AS VARCHAR), 6, '0') END,
       '98230' || LPAD(CAST(t.x AS VARCHAR), 5, '0'),
       CASE WHEN MOD(t.x, 2) = 0 THEN '98231' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       CASE WHEN MOD(t.x, 3) = 0 THEN '98232' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       'Plot ' || t.x || ', Station Road, ' || c.cityname,
       CASE WHEN MOD(t.x, 5) = 0 THEN NULL ELSE '18.4' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       CASE WHEN MOD(t.x, 5) = 0 OR MOD(t.x, 7) = 0 THEN NULL ELSE '73.9' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       c.cityid
FROM (SELECT x, CASE WHEN x <= 14 THEN 1 WHEN x <= 17 THEN 2 ELSE 4 END AS cid FROM SYSTEM_RANGE(1, 19) r(x)) t
JOIN city c ON c.cityid = t.cid ORDER BY t.x;

-- ratings and comments: 14 for row 1 of each kind (two pages), 2 for rows 2..6
INSERT INTO rating (type, id, custname, rating, add_date)
SELECT k.type, CASE WHEN n.x <= 14 THEN 1 ELSE 2 + MOD(n.x - 15, 5) END,
       'Customer ' || n.x || ' ' || ARRAY['Kale', 'Pawar', 'Bhosale', 'Jadhav', 'More'][MOD(n.x, 5) + 1],
       ARRAY['5', '4', '4.5', '3', '3.5', '2'][MOD(n.x, 6) + 1],
       '2024-06-' || LPAD(CAST(MOD(n.x, 28) + 1 AS VARCHAR), 2, '0') || ' 10:00:00'
FROM (SELECT 'doctor' AS type UNION ALL SELECT 'hospital' UNION ALL SELECT 'medical' UNION ALL SELECT 'bloodbank' UNION ALL SELECT 'pathology') k
CROSS JOIN SYSTEM_RANGE(1, 24) n(x)
ORDER BY k.type, n.x;

INSERT INTO comment (type, id, custname, comment, add_date)
SELECT k.type, CASE WHEN n.x <= 14 THEN 1 ELSE 2 + MOD(n.x - 15, 5) END,
       'Customer ' || n.x || ' ' || ARRAY['Kale', 'Pawar', 'Bhosale', 'Jadhav', 'More'][MOD(n.x, 5) + 1],
       ARRAY['Very helpful staff.', 'Clean and well organised.', 'Waiting time was long.', 'Good service, reasonable charges.', 'Open late, very convenient.'][MOD(n.x, 5) + 1] || ' (' || n.x || ')',
       '2024-07-' || LPAD(CAST(MOD(n.x, 28) + 1 AS VARCHAR), 2, '0') || ' 1' || MOD(n.x, 10) || ':30:00'
FROM (SELECT 'doctor' AS type UNION ALL SELECT 'hospital' UNION ALL SELECT 'medical' UNION ALL SELECT 'bloodbank' UNION ALL SELECT 'pathology') k
CROSS JOIN SYSTEM_RANGE(1, 24) n(x)
ORDER BY k.type, n.x;

-- images: 3 per row (the other kinds follow in their sections)
INSERT INTO image (type, id, mediapath) SELECT 'doctor', d.doctorid, 'media/doctor.png' FROM doctor d CROSS JOIN SYSTEM_RANGE(1, 3) n(x) ORDER BY d.doctorid, n.x;
INSERT INTO image (type, id, mediapath) SELECT 'hospital', h.hospitalid, 'media/hospital.png' FROM hospital h CROSS JOIN SYSTEM_RANGE(1, 3) n(x) ORDER BY h.hospitalid, n.x;

-- ---- medical stores, blood banks, labs ----
-- x 1..14 in city 1, 15..17 in city 2, 18..19 in city 4; every 5th row has no lat/lng, every 7th no lng, every 9th no lat
INSERT INTO medical (medicalname, contactperson, address, phoneno, mobno, mobno2, mobno3, lat, lng, cityid)
SELECT 'Medical ' || t.x || ' ' || ARRAY['Apna', 'Shubham', 'Ganesh', 'Laxmi', 'Krishna', 'Om Sai', 'Mahalaxmi', 'Siddhi', 'Shivam', 'Jai Hind', 'Balaji', 'Swami', 'Vighnaharta', 'Renuka'][MOD(t.x - 1, 14) + 1] || ' Chemist',
       CASE WHEN MOD(t.x, 6) = 0 THEN NULL ELSE 'Pharmacist ' || t.x END,
       'Shop ' || t.x || ', Laxmi Road, ' || c.cityname,
       CASE WHEN MOD(t.x, 4) = 0 THEN '' ELSE '020-26' || LPAD(CAST(t.x AS VARCHAR), 6, '0') END,
       '98240' || LPAD(CAST(t.x AS VARCHAR), 5, '0'),
       CASE WHEN MOD(t.x, 2) = 0 THEN '98241' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       CASE WHEN MOD(t.x, 3) = 0 THEN '98242' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       CASE WHEN MOD(t.x, 5) = 0 OR MOD(t.x, 9) = 0 THEN NULL ELSE '18.6' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       CASE WHEN MOD(t.x, 5) = 0 OR MOD(t.x, 7) = 0 THEN NULL ELSE '73.7' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       c.cityid
FROM (SELECT x, CASE WHEN x <= 14 THEN 1 WHEN x <= 17 THEN 2 ELSE 4 END AS cid FROM SYSTEM_RANGE(1, 19) r(x)) t
JOIN city c ON c.cityid = t.cid ORDER BY t.x;

INSERT INTO bloodbank (bloodbankname, contactperson, phoneno, mobno, mobno2, mobno3, address, lat, lng, cityid)
SELECT 'Blood Bank ' || t.x || ' ' || ARRAY['Red Cross', 'Jankalyan', 'Lokmanya', 'Aadhar', 'Sevadham', 'Raktadaan', 'Janseva', 'Rotary', 'Prerana', 'Sanjivani', 'Arpan', 'Jeevandhara', 'Amrut', 'Sahyog'][MOD(t.x - 1, 14) + 1],
       CASE WHEN MOD(t.x, 6) = 0 THEN '' ELSE 'Officer ' || t.x END,
       CASE WHEN MOD(t.x, 4) = 0 THEN '' ELSE '020-27' || LPAD(CAST(t.x AS VARCHAR), 6, '0') END,
       '98250' || LPAD(CAST(t.x AS VARCHAR), 5, '0'),
       CASE WHEN MOD(t.x, 2) = 0 THEN '98251' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       CASE WHEN MOD(t.x, 3) = 0 THEN '98252' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       'Building ' || t.x || ', Tilak Road, ' || c.cityname,
       CASE WHEN MOD(t.x, 5) = 0 OR MOD(t.x, 9) = 0 THEN NULL ELSE '18.7' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       CASE WHEN MOD(t.x, 5) = 0 OR MOD(t.x, 7) = 0 THEN NULL ELSE '73.6' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       c.cityid
FROM (SELECT x, CASE WHEN x <= 14 THEN 1 WHEN x <= 17 THEN 2 ELSE 4 END AS cid FROM SYSTEM_RANGE(1, 19) r(x)) t
JOIN city c ON c.cityid = t.cid ORDER BY t.x;

INSERT INTO pathology (pathologyname, contactperson, service, remark, other, phoneno, mobno, mobno2, mobno3, address, lat, lng, cityid)
SELECT 'Lab ' || t.x || ' ' || ARRAY['Precise', 'Metro', 'Accurate', 'Suburban', 'Care', 'Prime', 'Apollo Path', 'Unique', 'Sanket', 'Focus', 'Trust', 'Gold', 'Spectrum', 'Vision'][MOD(t.x - 1, 14) + 1] || ' Diagnostics',
       'Technician ' || t.x,
       ARRAY['Blood tests, Urine tests', 'X-Ray, Sonography', 'Thyroid profile, Lipid profile', 'Home sample collection'][MOD(t.x, 4) + 1],
       ARRAY['Open 7 am to 9 pm', 'Sunday closed', 'Reports in 24 hours', 'Home collection available'][MOD(t.x, 4) + 1],
       'Dr. Pathologist ' || ARRAY['Sharma', 'Patel', 'Joshi', 'Rao', 'Nair'][MOD(t.x, 5) + 1],
       CASE WHEN MOD(t.x, 4) = 0 THEN '' ELSE '020-28' || LPAD(CAST(t.x AS VARCHAR), 6, '0') END,
       '98260' || LPAD(CAST(t.x AS VARCHAR), 5, '0'),
       CASE WHEN MOD(t.x, 2) = 0 THEN '98261' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       CASE WHEN MOD(t.x, 3) = 0 THEN '98262' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       'Unit ' || t.x || ', FC Road, ' || c.cityname,
       CASE WHEN MOD(t.x, 5) = 0 OR MOD(t.x, 9) = 0 THEN NULL ELSE '18.3' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       CASE WHEN MOD(t.x, 5) = 0 OR MOD(t.x, 7) = 0 THEN NULL ELSE '73.5' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       c.cityid
FROM (SELECT x, CASE WHEN x <= 14 THEN 1 WHEN x <= 17 THEN 2 ELSE 4 END AS cid FROM SYSTEM_RANGE(1, 19) r(x)) t
JOIN city c ON c.cityid = t.cid ORDER BY t.x;

INSERT INTO image (type, id, mediapath) SELECT 'medical', m.medicalid, 'media/medical.png' FROM medical m CROSS JOIN SYSTEM_RANGE(1, 3) n(x) ORDER BY m.medicalid, n.x;
INSERT INTO image (type, id, mediapath) SELECT 'bloodbank', b.bloodbankid, 'media/bloodbank.png' FROM bloodbank b CROSS JOIN SYSTEM_RANGE(1, 3) n(x) ORDER BY b.bloodbankid, n.x;
INSERT INTO image (type, id, mediapath) SELECT 'pathology', p.pathologyid, 'media/pathology.png' FROM pathology p CROSS JOIN SYSTEM_RANGE(1, 3) n(x) ORDER BY p.pathologyid, n.x;

-- ---- medicines, generics, uses, substitutes, categories, franchises ----
INSERT INTO category (categoryname) VALUES ('Allopathic'), ('Ayurvedic'), ('Homeopathic');

-- companies 1..12 Allopathic in city 1, 13..14 Allopathic in city 2, 15..16 Ayurvedic and 17 Homeopathic in city 1
INSERT INTO company (companyname, cmpaddress, companyphno, companymobno, remark, categoryid, cityid)
SELECT ARRAY['Sunrise Pharma', 'Medilife Labs', 'Cureall Healthcare', 'Zenith Remedies', 'Apex Biotech', 'Lotus Formulations', 'Nova Lifesciences', 'Vital Drugs', 'Orion Pharmaceuticals', 'Pinnacle Healthcare', 'Trident Medicare', 'Evergreen Pharma', 'Coastal Remedies', 'Western Labs', 'Ayur Herbals', 'Vedic Naturals', 'Homeo Cure'][t.x],
       'Office ' || t.x || ', Industrial Estate, ' || c.cityname,
       '020-29' || LPAD(CAST(t.x AS VARCHAR), 6, '0'),
       '98270' || LPAD(CAST(t.x AS VARCHAR), 5, '0'),
       CASE WHEN MOD(t.x, 2) = 0 THEN 'ISO certified' ELSE '' END,
       t.cat, c.cityid
FROM (SELECT x, CASE WHEN x <= 14 THEN 1 WHEN x <= 16 THEN 2 ELSE 3 END AS cat, CASE WHEN x IN (13, 14) THEN 2 ELSE 1 END AS cid FROM SYSTEM_RANGE(1, 17) r(x)) t
JOIN city c ON c.cityid = t.cid ORDER BY t.x;

-- two divisions per company: company c has divisions 2c-1 and 2c
INSERT INTO division (divisionname, mcompanyid, address, phoneno, mobileno, remark, cityid)
SELECT co.companyname || ' ' || ARRAY['Prime', 'Care'][k.x] || ' Division',
       co.mcompanyid, 'Wing ' || k.x || ', ' || co.cmpaddress,
       '020-30' || LPAD(CAST(co.mcompanyid * 10 + k.x AS VARCHAR), 6, '0'),
       '98280' || LPAD(CAST(co.mcompanyid * 10 + k.x AS VARCHAR), 5, '0'),
       ARRAY['Cardiac and diabetic range', 'Anti-infectives and pain range'][k.x],
       co.cityid
FROM company co CROSS JOIN SYSTEM_RANGE(1, 2) k(x) ORDER BY co.mcompanyid, k.x;

-- generics and uses share their order: generic g is mainly for use g
INSERT INTO generic (genericname, gendetails, categoryid) VALUES
('Paracetamol', 'Analgesic and antipyretic', 1),
('Ibuprofen', 'Non-steroidal anti-inflammatory drug', 1),
('Amoxicillin', 'Penicillin antibiotic', 1),
('Metformin', 'Biguanide for type 2 diabetes', 1),
('Amlodipine', 'Calcium channel blocker', 1),
('Pantoprazole', 'Proton pump inhibitor', 1),
('Cetirizine', 'Antihistamine', 1),
('Dextromethorphan', 'Cough suppressant', 1),
('Salbutamol', 'Bronchodilator', 1),
('Atorvastatin', 'Statin, lowers cholesterol', 1),
('Cholecalciferol', 'Vitamin D3', 1),
('Clotrimazole', 'Antifungal', 1),
('Levothyroxine', 'Thyroid hormone', 1),
('Escitalopram', 'Antidepressant, anti-anxiety', 1),
('Ashwagandha', 'Adaptogenic herb', 2),
('Triphala', 'Herbal digestive', 2),
('Arnica Montana', 'Homeopathic remedy for bruises and joint pain', 3);

INSERT INTO primaryuse (primaryuse, categoryid) VALUES
('Fever', 1), ('Pain Relief', 1), ('Bacterial Infection', 1), ('Diabetes', 1), ('Hypertension', 1), ('Acidity', 1), ('Allergy', 1),
('Cough', 1), ('Asthma', 1), ('Cholesterol', 1), ('Vitamin D Deficiency', 1), ('Fungal Infection', 1), ('Thyroid', 1), ('Anxiety', 1),
('Stress', 2), ('Digestion', 2), ('Joint Pain', 3);

-- medicines 1..48: companies 1..4 (12 each), 49..68: companies 5..14 (2 each), 69..74 Ayurvedic, 75..77 Homeopathic.
-- t.g is the main generic, every third Allopathic medicine is a combination with the next generic, a company's medicines alternate between its two divisions.
INSERT INTO medicine (medicinename, mcompanyid, divisionid, pack, mrp, primaryuse, status, remark, categoryid)
SELECT ARRAY['Febrinil', 'Dolonex', 'Amoxiva', 'Glucorex', 'Amlopress', 'Pantorex', 'Allercet', 'Coughex', 'Breathin', 'Statorva', 'Vitadee', 'Fungiclot', 'Thyrozen', 'Calmita', 'Ashwaveda', 'Trivedic', 'Arnicure'][t.g]
         || CASE WHEN t.x <= 68 AND MOD(t.x, 3) = 0 THEN ' Plus ' ELSE ' ' END || t.x,
       t.c, 2 * t.c - 1 + CASE WHEN t.x <= 48 THEN MOD((t.x - 1) / 4, 2) ELSE MOD(t.x, 2) END,
       ARRAY['10 Tablets', '15 Tablets', '100 ml Syrup', '10 Capsules', '30 g Cream'][MOD(t.x, 5) + 1],
       CAST(20 + MOD(t.x * 37, 280) AS VARCHAR) || '.00',
       (SELECT p.primaryuse FROM primaryuse p WHERE p.primaryuseid = t.g),
       CASE WHEN MOD(t.x, 9) = 0 THEN 'Out of stock' ELSE 'Available' END,
       CASE WHEN MOD(t.x, 4) = 0 THEN 'Prescription required' ELSE '' END,
       t.cat
FROM (SELECT x,
             CASE WHEN x <= 48 THEN MOD(x - 1, 4) + 1 WHEN x <= 68 THEN 5 + (x - 49) / 2 WHEN x <= 71 THEN 15 WHEN x <= 74 THEN 16 ELSE 17 END AS c,
             CASE WHEN x <= 68 THEN MOD(x - 1, 14) + 1 WHEN x <= 74 THEN 15 + MOD(x, 2) ELSE 17 END AS g,
             CASE WHEN x <= 68 THEN 1 WHEN x <= 74 THEN 2 ELSE 3 END AS cat
      FROM SYSTEM_RANGE(1, 77) r(x)) t
ORDER BY t.x;

INSERT INTO medicine_generic (medicineid, genericid)
SELECT medicineid, CASE WHEN medicineid <= 68 THEN MOD(medicineid - 1, 14) + 1 WHEN medicineid <= 74 THEN 15 + MOD(medicineid, 2) ELSE 17 END FROM medicine;
INSERT INTO medicine_generic (medicineid, genericid)
SELECT medicineid, MOD(medicineid, 14) + 1 FROM medicine WHERE medicineid <= 68 AND MOD(medicineid, 3) = 0;
UPDATE medicine m SET genericformula = (SELECT LISTAGG(g.genericname, ' + ') WITHIN GROUP (ORDER BY g.genericid)
  FROM medicine_generic mg JOIN generic g ON g.genericid = mg.genericid WHERE mg.medicineid = m.medicineid);

-- stockists 1..14 in city 1, 15..17 city 2, 18 city 3 (state 1), 19 city 4
INSERT INTO stockist (stockistname, stkaddress, stkphno, stkmobno, stkmobno2, stkmobno3, lat, lng, stkcontactperson, cityid)
SELECT 'Stockist ' || t.x || ' ' || ARRAY['Shah', 'Agarwal', 'Jain', 'Bansal', 'Goyal', 'Mittal', 'Oswal', 'Lunkad', 'Bafna', 'Chordia', 'Kothari', 'Mutha', 'Bora', 'Sancheti'][MOD(t.x - 1, 14) + 1] || ' Distributors',
       'Godown ' || t.x || ', Market Yard, ' || c.cityname,
       CASE WHEN MOD(t.x, 4) = 0 THEN '' ELSE '020-31' || LPAD(CAST(t.x AS VARCHAR), 6, '0') END,
       '98290' || LPAD(CAST(t.x AS VARCHAR), 5, '0'),
       CASE WHEN MOD(t.x, 2) = 0 THEN '98291' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       CASE WHEN MOD(t.x, 3) = 0 THEN '98292' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       CASE WHEN MOD(t.x, 5) = 0 THEN NULL ELSE '18.2' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       CASE WHEN MOD(t.x, 5) = 0 OR MOD(t.x, 7) = 0 THEN NULL ELSE '73.4' || LPAD(CAST(t.x AS VARCHAR), 3, '0') END,
       'Manager ' || t.x,
       c.cityid
FROM (SELECT x, CASE WHEN x <= 14 THEN 1 WHEN x <= 17 THEN 2 WHEN x = 18 THEN 3 ELSE 4 END AS cid FROM SYSTEM_RANGE(1, 19) r(x)) t
JOIN city c ON c.cityid = t.cid ORDER BY t.x;

-- every stockist carries division 1, stockist s also the divisions of companies s and s+1 (mod 14), some carry Ayurvedic/Homeopathic ones
INSERT INTO stockist_division (stockistid, divisionid)
SELECT DISTINCT stockistid, divisionid FROM (
  SELECT s.stockistid, 1 AS divisionid FROM stockist s
  UNION ALL SELECT s.stockistid, 2 * (MOD(s.stockistid - 1, 14) + 1) - 1 + k.x FROM stockist s CROSS JOIN SYSTEM_RANGE(0, 1) k(x)
  UNION ALL SELECT s.stockistid, 2 * (MOD(s.stockistid, 14) + 1) - 1 + k.x FROM stockist s CROSS JOIN SYSTEM_RANGE(0, 1) k(x)
  UNION ALL SELECT s.stockistid, 29 FROM stockist s WHERE s.stockistid <= 3
  UNION ALL SELECT 4, 33 FROM DUAL
  UNION ALL SELECT s.stockistid, 25 FROM stockist s WHERE s.stockistid BETWEEN 15 AND 17
) u;

-- reps 1..14 in city 1 for companies 1..14, 15..17 city 2 for companies 1..3, 18 city 3 company 1, 19 city 1 company 15
INSERT INTO mr (mrname, mraddress, remark, mrphno, mrmobno, mrmobno2, mrmobno3, divisionid, cityid)
SELECT 'MR ' || t.x || ' ' || ARRAY['Joshi', 'Pawar', 'Kadam', 'Shinde', 'Gaikwad', 'Chavan', 'Patil', 'Deshmukh', 'Salunkhe', 'Mane', 'Thorat', 'Sawant', 'Naik', 'Raut'][MOD(t.x - 1, 14) + 1],
       'Flat ' || t.x || ', Shivaji Nagar, ' || c.cityname,
       CASE WHEN MOD(t.x, 3) = 0 THEN 'Available after 5 pm' ELSE '' END,
       CASE WHEN MOD(t.x, 4) = 0 THEN '' ELSE '020-32' || LPAD(CAST(t.x AS VARCHAR), 6, '0') END,
       '98300' || LPAD(CAST(t.x AS VARCHAR), 5, '0'),
       CASE WHEN MOD(t.x, 2) = 0 THEN '98301' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       CASE WHEN MOD(t.x, 3) = 0 THEN '98302' || LPAD(CAST(t.x AS VARCHAR), 5, '0') ELSE '' END,
       2 * t.co - 1 + MOD(t.x + 1, 2),
       c.cityid
FROM (SELECT x,
             CASE WHEN x <= 14 THEN x WHEN x <= 17 THEN x - 14 WHEN x = 18 THEN 1 ELSE 15 END AS co,
             CASE WHEN x <= 14 OR x = 19 THEN 1 WHEN x <= 17 THEN 2 ELSE 3 END AS cid
      FROM SYSTEM_RANGE(1, 19) r(x)) t
JOIN city c ON c.cityid = t.cid ORDER BY t.x;

INSERT INTO image (type, id, mediapath) SELECT 'stockist', s.stockistid, 'media/medical.png' FROM stockist s CROSS JOIN SYSTEM_RANGE(1, 3) n(x) ORDER BY s.stockistid, n.x;

INSERT INTO franchise (frenchname, firmname, address, contactno, contactno2, contactperson, personno, cityid)
SELECT 'Franchise ' || t.x || ' ' || c.cityname || ' ' || ARRAY['Central', 'East', 'West'][t.x - t.base],
       ARRAY['Health Links', 'Pharma Connect', 'Care Point'][t.x - t.base] || ' Associates',
       'Office ' || t.x || ', Camp, ' || c.cityname,
       '020-33' || LPAD(CAST(t.x AS VARCHAR), 6, '0'),
       CASE WHEN MOD(t.x, 2) = 0 THEN '020-34' || LPAD(CAST(t.x AS VARCHAR), 6, '0') ELSE '' END,
       'Franchise Owner ' || t.x,
       '98310' || LPAD(CAST(t.x AS VARCHAR), 5, '0'),
       c.cityid
FROM (SELECT x, CASE WHEN x <= 3 THEN 1 ELSE 2 END AS cid, CASE WHEN x <= 3 THEN 0 ELSE 3 END AS base FROM SYSTEM_RANGE(1, 5) r(x)) t
JOIN city c ON c.cityid = t.cid ORDER BY t.x;

-- ---- stockists, reps, companies, divisions ----
-- (rows for stockist, stockist_division and mr are with the medicines)
-- stockist 19 also carries divisions 2..8, twelve in all, so its division list has a second page
INSERT INTO stockist_division (stockistid, divisionid) SELECT 19, x FROM SYSTEM_RANGE(2, 8) r(x);

-- ---- offers ----
-- two posting chemists (sysloginid 1 and 2) own the seeded offers, paid fields stay ''
INSERT INTO customer (sysroleid, custname, mobile, status, stateid, cityid, firmname, address, mobile2) VALUES
('2', 'Ramesh Kulkarni', '9000000001', 'Activated', 1, 1, 'Kulkarni Medicals', 'Shop 5, Deccan, Pune', '020-25500001'),
('2', 'Suresh Patel', '9000000002', 'Activated', 1, 2, 'Patel Pharma', 'Shop 9, Dadar, Mumbai', '');

INSERT INTO offer (sysloginid, offername, productname, price, offerprice, pack, quantity, expirydate, cityid, stateid)
SELECT CASE WHEN x <= 14 THEN 1 ELSE 2 END,
       'Offer ' || x || ' ' || ARRAY['Buy 10 get 1', 'Flat 15% off', 'Festive deal', 'Clearance sale'][MOD(x, 4) + 1],
       (SELECT m.medicinename FROM medicine m WHERE m.medicineid = x),
       CAST(100 + x * 10 AS VARCHAR) || '.00',
       CAST(85 + x * 8 AS VARCHAR) || '.00',
       ARRAY['10 Tablets', '15 Tablets', '100 ml Syrup'][MOD(x, 3) + 1],
       CAST(10 * (MOD(x, 5) + 1) AS VARCHAR),
       '2030-' || LPAD(CAST(MOD(x, 12) + 1 AS VARCHAR), 2, '0') || '-15',
       CASE WHEN x <= 14 THEN 1 ELSE 2 END,
       1
FROM SYSTEM_RANGE(1, 17) r(x) ORDER BY x;

-- ---- profile, notifications, add data ----
INSERT INTO notification (sysloginid, msg, nottype, time, add_date)
SELECT CASE WHEN x <= 14 THEN NULL ELSE 1 END,
       CASE MOD(x, 3)
         WHEN 0 THEN 'Notice ' || x || ': new medicines listed this week, see www.example.com/news' || x
         WHEN 1 THEN 'Notice ' || x || ': free health check-up camp on Sunday, call 98765432' || LPAD(CAST(x AS VARCHAR), 2, '0')
         ELSE 'Notice ' || x || ': blood donation drive at the city hall, all are welcome.' END,
       ARRAY['General', 'Offer', 'Alert'][MOD(x, 3) + 1],
       LPAD(CAST(8 + MOD(x, 12) AS VARCHAR), 2, '0') || ':' || LPAD(CAST(MOD(x * 7, 60) AS VARCHAR), 2, '0') || ':00',
       '2024-08-' || LPAD(CAST(x AS VARCHAR), 2, '0') || ' ' || LPAD(CAST(8 + MOD(x, 12) AS VARCHAR), 2, '0') || ':' || LPAD(CAST(MOD(x * 7, 60) AS VARCHAR), 2, '0') || ':00'
FROM SYSTEM_RANGE(1, 16) r(x) ORDER BY x;

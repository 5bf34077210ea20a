-- Backend stand-in (stubs/): tables of the in-memory H2 database, column names are the JSON keys the app reads.

-- ---- devices ----
CREATE TABLE device (
  id INT AUTO_INCREMENT PRIMARY KEY,
  device_id VARCHAR(512),
  model VARCHAR(255)
);

-- ---- sign in ----
CREATE TABLE state (
  stateid INT AUTO_INCREMENT PRIMARY KEY,
  statename VARCHAR(255) NOT NULL
);
CREATE TABLE city (
  cityid INT AUTO_INCREMENT PRIMARY KEY,
  cityname VARCHAR(255) NOT NULL,
  stateid INT NOT NULL
);
CREATE TABLE customer (
  sysloginid INT AUTO_INCREMENT PRIMARY KEY,
  sysroleid VARCHAR(20) DEFAULT '2',
  custname VARCHAR(255),
  mobile VARCHAR(20) NOT NULL,
  otp VARCHAR(10),
  status VARCHAR(20) DEFAULT 'Pending',
  stateid INT,
  cityid INT,
  firmname VARCHAR(255) DEFAULT '',
  address VARCHAR(512) DEFAULT '',
  mobile2 VARCHAR(20) DEFAULT '',
  deviceid VARCHAR(512) DEFAULT ''
);

-- ---- home and city ----
CREATE TABLE advertisement (
  advertisementid INT AUTO_INCREMENT PRIMARY KEY,
  adlocid INT NOT NULL,
  cityid INT NOT NULL,
  advertisementname VARCHAR(255),
  mediapath VARCHAR(255),
  address VARCHAR(512),
  mobileno VARCHAR(20),
  url VARCHAR(512),
  message VARCHAR(1024)
);

-- ---- doctors, hospitals, ratings, comments, images ----
CREATE TABLE doctor (
  doctorid INT AUTO_INCREMENT PRIMARY KEY,
  doctorname VARCHAR(255),
  degree VARCHAR(255),
  contactperson VARCHAR(255),
  doctorspeci VARCHAR(255),
  phoneno VARCHAR(20),
  mobno VARCHAR(20),
  mobno2 VARCHAR(20),
  mobno3 VARCHAR(20),
  address VARCHAR(512),
  lat VARCHAR(30),
  lng VARCHAR(30),
  cityid INT NOT NULL
);
CREATE TABLE hospital (
  hospitalid INT AUTO_INCREMENT PRIMARY KEY,
  hospitalname VARCHAR(255),
  contactperson VARCHAR(255),
  other1 VARCHAR(512),
  other2 VARCHAR(512),
  phoneno VARCHAR(20),
  mobno VARCHAR(20),
  mobno2 VARCHAR(20),
  mobno3 VARCHAR(20),
  address VARCHAR(512),
  lat VARCHAR(30),
  lng VARCHAR(30),
  cityid INT NOT NULL
);
-- type: doctor, hospital, medical, bloodbank, pathology, id: that row's id
CREATE TABLE rating (
  ratingid INT AUTO_INCREMENT PRIMARY KEY,
  type VARCHAR(20) NOT NULL,
  id INT NOT NULL,
  sysloginid INT,
  custname VARCHAR(255),
  rating VARCHAR(10) NOT NULL,
  add_date VARCHAR(20) DEFAULT FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss')
);
CREATE TABLE comment (
  commentid INT AUTO_INCREMENT PRIMARY KEY,
  type VARCHAR(20) NOT NULL,
  id INT NOT NULL,
  sysloginid INT,
  custname VARCHAR(255),
  comment VARCHAR(2048) NOT NULL,
  add_date VARCHAR(20) DEFAULT FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss')
);
-- type as in rating, plus stockist
CREATE TABLE image (
  imageid INT AUTO_INCREMENT PRIMARY KEY,
  type VARCHAR(20) NOT NULL,
  id INT NOT NULL,
  mediapath VARCHAR(255) NOT NULL
);

-- ---- medical stores, blood banks, labs ----
CREATE TABLE medical (
  medicalid INT AUTO_INCREMENT PRIMARY KEY,
  medicalname VARCHAR(255),
  contactperson VARCHAR(255),
  address VARCHAR(512),
  phoneno VARCHAR(20),
  mobno VARCHAR(20),
  mobno2 VARCHAR(20),
  mobno3 VARCHAR(20),
  lat VARCHAR(30),
  lng VARCHAR(30),
  cityid INT NOT NULL
);
CREATE TABLE bloodbank (
  bloodbankid INT AUTO_INCREMENT PRIMARY KEY,
  bloodbankname VARCHAR(255),
  contactperson VARCHAR(255),
  phoneno VARCHAR(20),
  mobno VARCHAR(20),
  mobno2 VARCHAR(20),
  mobno3 VARCHAR(20),
  address VARCHAR(512),
  lat VARCHAR(30),
  lng VARCHAR(30),
  cityid INT NOT NULL
);
CREATE TABLE pathology (
  pathologyid INT AUTO_INCREMENT PRIMARY KEY,
  pathologyname VARCHAR(255),
  contactperson VARCHAR(255),
  service VARCHAR(512),
  remark VARCHAR(512),
  other VARCHAR(512),
  phoneno VARCHAR(20),
  mobno VARCHAR(20),
  mobno2 VARCHAR(20),
  mobno3 VARCHAR(20),
  address VARCHAR(512),
  lat VARCHAR(30),
  lng VARCHAR(30),
  cityid INT NOT NULL
);

-- ---- medicines, generics, uses, substitutes, categories, franchises ----
CREATE TABLE category (
  categoryid INT AUTO_INCREMENT PRIMARY KEY,
  categoryname VARCHAR(100) NOT NULL
);
CREATE TABLE company (
  mcompanyid INT AUTO_INCREMENT PRIMARY KEY,
  companyname VARCHAR(255) NOT NULL,
  cmpaddress VARCHAR(512),
  companyphno VARCHAR(20),
  companymobno VARCHAR(20),
  remark VARCHAR(512) DEFAULT '',
  categoryid INT NOT NULL,
  cityid INT NOT NULL
);
CREATE TABLE division (
  divisionid INT AUTO_INCREMENT PRIMARY KEY,
  divisionname VARCHAR(255) NOT NULL,
  mcompanyid INT NOT NULL,
  address VARCHAR(512),
  phoneno VARCHAR(20),
  mobileno VARCHAR(20),
  remark VARCHAR(512) DEFAULT '',
  cityid INT NOT NULL
);
CREATE TABLE generic (
  genericid INT AUTO_INCREMENT PRIMARY KEY,
  genericname VARCHAR(255) NOT NULL,
  gendetails VARCHAR(1024),
  categoryid INT NOT NULL
);
CREATE TABLE primaryuse (
  primaryuseid INT AUTO_INCREMENT PRIMARY KEY,
  primaryuse VARCHAR(255) NOT NULL,
  categoryid INT NOT NULL
);
-- primaryuse holds a primaryuse.primaryuse text, genericformula is the generic names joined by ' + '
CREATE TABLE medicine (
  medicineid INT AUTO_INCREMENT PRIMARY KEY,
  medicinename VARCHAR(255) NOT NULL,
  mcompanyid INT NOT NULL,
  divisionid INT,
  pack VARCHAR(100),
  mrp VARCHAR(20),
  primaryuse VARCHAR(255),
  genericformula VARCHAR(1024) DEFAULT '',
  status VARCHAR(50) DEFAULT 'Available',
  remark VARCHAR(512) DEFAULT '',
  categoryid INT NOT NULL
);
CREATE TABLE medicine_generic (
  medicineid INT NOT NULL,
  genericid INT NOT NULL,
  PRIMARY KEY (medicineid, genericid)
);
CREATE TABLE stockist (
  stockistid INT AUTO_INCREMENT PRIMARY KEY,
  stockistname VARCHAR(255) NOT NULL,
  stkaddress VARCHAR(512),
  stkphno VARCHAR(20),
  stkmobno VARCHAR(20),
  stkmobno2 VARCHAR(20),
  stkmobno3 VARCHAR(20),
  lat VARCHAR(30),
  lng VARCHAR(30),
  stkcontactperson VARCHAR(255),
  cityid INT NOT NULL
);
-- a stockist carries whole divisions: their medicines, generics and companies follow from them
CREATE TABLE stockist_division (
  stockistid INT NOT NULL,
  divisionid INT NOT NULL,
  PRIMARY KEY (stockistid, divisionid)
);
-- a rep works for one division of one company
CREATE TABLE mr (
  mrid INT AUTO_INCREMENT PRIMARY KEY,
  mrname VARCHAR(255) NOT NULL,
  mraddress VARCHAR(512),
  remark VARCHAR(512) DEFAULT '',
  mrphno VARCHAR(20),
  mrmobno VARCHAR(20),
  mrmobno2 VARCHAR(20),
  mrmobno3 VARCHAR(20),
  divisionid INT NOT NULL,
  cityid INT NOT NULL
);
CREATE TABLE franchise (
  frenchid INT AUTO_INCREMENT PRIMARY KEY,
  frenchname VARCHAR(255),
  firmname VARCHAR(255),
  address VARCHAR(512),
  contactno VARCHAR(20),
  contactno2 VARCHAR(20),
  contactperson VARCHAR(255),
  personno VARCHAR(20),
  cityid INT NOT NULL
);

-- ---- stockists, reps, companies, divisions ----
-- (stockist, stockist_division and mr are with the medicines, whose cmpmedicine uses them first)

-- ---- offers ----
CREATE TABLE offer (
  offerid INT AUTO_INCREMENT PRIMARY KEY,
  sysloginid INT NOT NULL,
  offername VARCHAR(255),
  productname VARCHAR(255),
  price VARCHAR(20),
  offerprice VARCHAR(20),
  pack VARCHAR(100),
  quantity VARCHAR(20),
  expirydate VARCHAR(20),
  cityid INT,
  stateid INT
);

-- ---- profile, notifications, add data ----
-- sysloginid NULL: sent to everyone
CREATE TABLE notification (
  notid INT AUTO_INCREMENT PRIMARY KEY,
  sysloginid INT,
  msg VARCHAR(2048),
  nottype VARCHAR(50),
  time VARCHAR(8),
  add_date VARCHAR(20)
);

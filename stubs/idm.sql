-- Stand-in for the IdM database that the feeder's IdmSource and SQLSources read.
CREATE TABLE idm_skupiny (
	typ_osoby varchar(20) NOT NULL,
	zkratka varchar(20) NOT NULL,
	login varchar(64) NOT NULL
);
INSERT INTO idm_skupiny (typ_osoby, zkratka, login) VALUES
	('ZAMESTNANEC', 'KIV', 'gandalf'),
	('ZAMESTNANEC', 'KMA', 'elrond'),
	('DOKTORAND', 'KIV', 'aragorn'),
	('STUDENT', 'FAV', 'frodo'),
	('STUDENT', 'FAV', 'sam');

-- Course enrolments: one row per student and course.
CREATE TABLE zapis_predmetu (
	predmet varchar(20) NOT NULL,
	login varchar(64) NOT NULL
);
INSERT INTO zapis_predmetu (predmet, login) VALUES
	('PT', 'frodo'),
	('PT', 'sam'),
	('UPG', 'frodo'),
	('UPG', 'legolas');

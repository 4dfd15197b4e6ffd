-- Stand-in for the Grouper registry tables that GrouperImport's DAOs read and write.
-- Ids are strings, times epoch milliseconds.
CREATE TABLE grouper_stems (
	id varchar(128) PRIMARY KEY,
	parent_stem varchar(128),
	name varchar(255) NOT NULL,
	display_name varchar(255),
	creator_id varchar(128),
	create_time bigint,
	modifier_id varchar(128),
	modify_time bigint,
	display_extension varchar(255),
	extension varchar(255),
	description varchar(1024),
	hibernate_version_number bigint
);
CREATE TABLE grouper_groups (
	id varchar(128) PRIMARY KEY,
	parent_stem varchar(128) NOT NULL REFERENCES grouper_stems (id),
	creator_id varchar(128),
	create_time bigint,
	modifier_id varchar(128),
	modify_time bigint
);
CREATE TABLE grouper_types (
	id varchar(128) PRIMARY KEY,
	name varchar(255) NOT NULL
);
CREATE TABLE grouper_groups_types (
	id varchar(128) PRIMARY KEY,
	group_uuid varchar(128) NOT NULL REFERENCES grouper_groups (id),
	type_uuid varchar(128) NOT NULL REFERENCES grouper_types (id)
);
CREATE TABLE grouper_fields (
	id varchar(128) PRIMARY KEY,
	name varchar(32) NOT NULL
);
CREATE TABLE grouper_attributes (
	id varchar(128) PRIMARY KEY,
	group_id varchar(128) NOT NULL REFERENCES grouper_groups (id),
	field_id varchar(128) NOT NULL REFERENCES grouper_fields (id),
	value varchar(1024)
);
CREATE TABLE grouper_members (
	id varchar(128) PRIMARY KEY,
	subject_id varchar(255) NOT NULL,
	subject_source varchar(255),
	subject_type varchar(255)
);
CREATE TABLE grouper_memberships (
	id varchar(128) PRIMARY KEY,
	owner_id varchar(128) NOT NULL,
	member_id varchar(128) NOT NULL REFERENCES grouper_members (id),
	field_id varchar(128) NOT NULL REFERENCES grouper_fields (id),
	mship_type varchar(32),
	via_id varchar(128),
	depth bigint,
	parent_membership varchar(128),
	creator_id varchar(128),
	create_time bigint
);

INSERT INTO grouper_stems (id, parent_stem, name, display_name, display_extension, extension, hibernate_version_number)
	VALUES ('root', NULL, ':', ':', ':', ':', 1);
INSERT INTO grouper_members (id, subject_id, subject_source, subject_type) VALUES
	('system', 'GrouperSystem', 'g:isa', 'application'),
	('all', 'GrouperAll', 'g:isa', 'application');
INSERT INTO grouper_types (id, name) VALUES ('base', 'base');
INSERT INTO grouper_fields (id, name) VALUES
	('name', 'name'),
	('displayName', 'displayName'),
	('extension', 'extension'),
	('displayExtension', 'displayExtension'),
	('members', 'members'),
	('admins', 'admins'),
	('readers', 'readers'),
	('viewers', 'viewers');

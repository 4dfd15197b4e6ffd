// Seeds the local Grouper registry with what GidSetter and DeleteStem look up.
grouperSession = GrouperSession.startRootSession();
addSubject("aragorn", "person", "Aragorn", "Aragorn, son of Arathorn");
typeAdd("zcu_group");
typeAddAttr("zcu_group", "gid");
addStem("", "foo", "foo");
addGroup("foo", "g1", "g1");
addGroup("foo", "g2", "g2");
addGroup("foo", "g3", "g3");

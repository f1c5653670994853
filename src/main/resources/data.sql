insert into process_start_main_config (process_define_key, start_variables_load_service) values ('personleave', 'testStartProcessVariablesLoadService');
insert into person (user_name, name) values ('zhangsan', '张三');
insert into person (user_name, name) values ('admin', '管理员');

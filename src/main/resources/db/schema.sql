-- 中间件使用的表（MariaDB），应用于所配置的数据库

-- 取水口（平台维护）
CREATE TABLE IF NOT EXISTS pr_intake (
	id BIGINT NOT NULL AUTO_INCREMENT,
	name VARCHAR(50),
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 控制器（平台维护）
CREATE TABLE IF NOT EXISTS pr_controller (
	id BIGINT NOT NULL AUTO_INCREMENT,
	rtu_addr VARCHAR(32),
	intake_id BIGINT,
	operate_dt DATETIME,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 流浪控制器
CREATE TABLE IF NOT EXISTS pr_controller_tramp (
	id BIGINT NOT NULL AUTO_INCREMENT,
	rtu_addr VARCHAR(32),
	protocol VARCHAR(50),
	protocol_ver INT,
	find_dt DATETIME,
	org_tag VARCHAR(10),
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 农户（平台维护）
CREATE TABLE IF NOT EXISTS se_client (
	id BIGINT NOT NULL AUTO_INCREMENT,
	name VARCHAR(50) NOT NULL,
	address VARCHAR(100) NOT NULL,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 农户IC卡（平台维护）
CREATE TABLE IF NOT EXISTS se_client_card (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id BIGINT,
	card_addr VARCHAR(32),
	card_num BIGINT,
	money DOUBLE,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 虚拟卡（平台维护）
CREATE TABLE IF NOT EXISTS se_virtual_card (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id BIGINT,
	v_card_num BIGINT,
	money DOUBLE,
	intake_id BIGINT,
	in_use TINYINT,
	no_use_dt DATETIME,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 命令日志（平台下发命令时产生，本中间件只写结果）
CREATE TABLE IF NOT EXISTS rm_command_history (
	id BIGINT NOT NULL AUTO_INCREMENT,
	result TINYINT,
	result_time DATETIME,
	result_text TEXT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 取水口最新报警与状态
CREATE TABLE IF NOT EXISTS rm_alarm_state_last (
	id BIGINT NOT NULL AUTO_INCREMENT,
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATETIME,
	rtu_dt DATETIME,
	valve_state TINYINT,
	alarm_remain_water TINYINT,
	alarm0_water_remain TINYINT,
	alarm_exceed_year TINYINT,
	alarm_water_meter_fault TINYINT,
	alarm_loss TINYINT,
	alarm_water_meter_break TINYINT,
	alarm_ele_meter_fault TINYINT,
	alarm0_money_remain TINYINT,
	alarm_inner_door TINYINT,
	alarm_outer_door TINYINT,
	alarm_ele_miss TINYINT,
	alarm_ele_exceed TINYINT,
	alarm_ele_low_volt TINYINT,
	state_ic_enable TINYINT,
	alarm_battery_volt TINYINT,
	alarm_valve TINYINT,
	alarm_other TINYINT,
	send_ms_time BIGINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 报警与状态历史
CREATE TABLE IF NOT EXISTS rm_alarm_state_history (
	id BIGINT NOT NULL AUTO_INCREMENT,
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATETIME,
	rtu_dt DATETIME,
	valve_state TINYINT,
	alarm_remain_water TINYINT,
	alarm0_water_remain TINYINT,
	alarm_exceed_year TINYINT,
	alarm_water_meter_fault TINYINT,
	alarm_loss TINYINT,
	alarm_water_meter_break TINYINT,
	alarm_ele_meter_fault TINYINT,
	alarm0_money_remain TINYINT,
	alarm_inner_door TINYINT,
	alarm_outer_door TINYINT,
	alarm_ele_miss TINYINT,
	alarm_ele_exceed TINYINT,
	alarm_ele_low_volt TINYINT,
	state_ic_enable TINYINT,
	alarm_battery_volt TINYINT,
	alarm_valve TINYINT,
	alarm_other TINYINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 取水口最新整点上报
CREATE TABLE IF NOT EXISTS rm_on_hour_report_last (
	id BIGINT NOT NULL AUTO_INCREMENT,
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATETIME,
	rtu_dt DATETIME,
	total_amount DOUBLE,
	loss_amount DOUBLE,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 整点上报历史
CREATE TABLE IF NOT EXISTS rm_on_hour_report_history (
	id BIGINT NOT NULL AUTO_INCREMENT,
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATETIME,
	rtu_dt DATETIME,
	total_amount DOUBLE,
	loss_amount DOUBLE,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 取水口最新定时上报
CREATE TABLE IF NOT EXISTS rm_timing_report_last (
	id BIGINT NOT NULL AUTO_INCREMENT,
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATETIME,
	rtu_dt DATETIME,
	total_amount DOUBLE,
	instant_flow DOUBLE,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 定时上报历史
CREATE TABLE IF NOT EXISTS rm_timing_report_history (
	id BIGINT NOT NULL AUTO_INCREMENT,
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATETIME,
	rtu_dt DATETIME,
	total_amount DOUBLE,
	instant_flow DOUBLE,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 取水口最新阀开工作报
CREATE TABLE IF NOT EXISTS rm_work_report_last (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id BIGINT,
	client_name VARCHAR(50),
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATETIME,
	rtu_dt DATETIME,
	ic_card_addr VARCHAR(32),
	ic_card_no VARCHAR(32),
	remain_money DOUBLE,
	total_amount DOUBLE,
	valve_state TINYINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 阀开工作报历史
CREATE TABLE IF NOT EXISTS rm_work_report_history (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id BIGINT,
	client_name VARCHAR(50),
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATETIME,
	rtu_dt DATETIME,
	ic_card_addr VARCHAR(32),
	ic_card_no VARCHAR(32),
	remain_money DOUBLE,
	total_amount DOUBLE,
	valve_state TINYINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 取水口最新开关阀记录
CREATE TABLE IF NOT EXISTS rm_open_close_valve_last (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id BIGINT,
	client_name VARCHAR(50),
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	op_type TINYINT,
	op_dt DATETIME,
	open_dt DATETIME,
	op_ic_card_addr VARCHAR(32),
	op_ic_card_no VARCHAR(32),
	op_remain_money DOUBLE,
	op_total_amount DOUBLE,
	cl_type TINYINT,
	cl_dt DATETIME,
	close_dt DATETIME,
	cl_open_dt DATETIME,
	cl_ic_card_addr VARCHAR(32),
	cl_ic_card_no VARCHAR(32),
	cl_remain_money DOUBLE,
	cl_total_amount DOUBLE,
	cl_this_amount DOUBLE,
	cl_this_money DOUBLE,
	cl_this_time INT,
	last_history_id BIGINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 开关阀历史记录
CREATE TABLE IF NOT EXISTS rm_open_close_valve_history (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id BIGINT,
	client_name VARCHAR(50),
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	op_type TINYINT,
	op_dt DATETIME,
	open_dt DATETIME,
	op_ic_card_addr VARCHAR(32),
	op_ic_card_no VARCHAR(32),
	op_remain_money DOUBLE,
	op_total_amount DOUBLE,
	cl_type TINYINT,
	cl_dt DATETIME,
	close_dt DATETIME,
	cl_open_dt DATETIME,
	cl_ic_card_addr VARCHAR(32),
	cl_ic_card_no VARCHAR(32),
	cl_remain_money DOUBLE,
	cl_total_amount DOUBLE,
	cl_this_amount DOUBLE,
	cl_this_money DOUBLE,
	cl_this_time INT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 取水口最新日用水量
CREATE TABLE IF NOT EXISTS rm_intake_amount_day_last (
	id BIGINT NOT NULL AUTO_INCREMENT,
	intake_id BIGINT,
	controller_id_last BIGINT,
	rtu_addr_last VARCHAR(32),
	dt DATE,
	dt_last DATETIME,
	rtu_dt_last DATETIME,
	total_amount_last DOUBLE,
	amount DOUBLE,
	money DOUBLE,
	times INT,
	last_history_id BIGINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 取水口日用水量
CREATE TABLE IF NOT EXISTS rm_intake_amount_day (
	id BIGINT NOT NULL AUTO_INCREMENT,
	intake_id BIGINT,
	controller_id_last BIGINT,
	rtu_addr_last VARCHAR(32),
	dt DATE,
	dt_last DATETIME,
	rtu_dt_last DATETIME,
	total_amount_last DOUBLE,
	amount DOUBLE,
	money DOUBLE,
	times INT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 农户最新日用水量
CREATE TABLE IF NOT EXISTS rm_client_amount_day_last (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id BIGINT,
	dt DATE,
	amount DOUBLE,
	money DOUBLE,
	open_dt_last DATETIME,
	close_dt_last DATETIME,
	rtu_dt_last DATETIME,
	this_amount_last DOUBLE,
	this_money_last DOUBLE,
	this_time_last INT,
	last_history_id BIGINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 农户日用水量
CREATE TABLE IF NOT EXISTS rm_client_amount_day (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id BIGINT,
	dt DATE,
	amount DOUBLE,
	money DOUBLE,
	times INT,
	open_dt_last DATETIME,
	close_dt_last DATETIME,
	rtu_dt_last DATETIME,
	this_amount_last DOUBLE,
	this_money_last DOUBLE,
	this_time_last INT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 取水口最新日漏损量
CREATE TABLE IF NOT EXISTS rm_loss_day_last (
	id BIGINT NOT NULL AUTO_INCREMENT,
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATE,
	dt_last DATETIME,
	dt_rtu DATETIME,
	loss_amount DOUBLE,
	last_history_id BIGINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 取水口日漏损量
CREATE TABLE IF NOT EXISTS rm_loss_day (
	id BIGINT NOT NULL AUTO_INCREMENT,
	controller_id BIGINT,
	intake_id BIGINT,
	rtu_addr VARCHAR(32),
	dt DATE,
	dt_last DATETIME,
	dt_rtu DATETIME,
	loss_amount DOUBLE,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

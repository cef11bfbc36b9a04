#!/usr/bin/env bash
# 准备本机数据库：缺少时从Debian软件包安装MariaDB，在127.0.0.1:3306上启动，建库、建用户并执行表结构脚本
set -euo pipefail
cd "$(dirname "$0")/.."
DB=pipirr_mw
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server mariadb-client
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
	nohup mariadbd-safe --user=mysql --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &
	for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS $DB DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'rtumw'@'127.0.0.1' IDENTIFIED BY 'rtumw';
CREATE USER IF NOT EXISTS 'rtumw'@'localhost' IDENTIFIED BY 'rtumw';
GRANT ALL ON $DB.* TO 'rtumw'@'127.0.0.1';
GRANT ALL ON $DB.* TO 'rtumw'@'localhost';
SQL
mariadb $DB < src/main/resources/db/schema.sql
echo "MariaDB ready: 127.0.0.1:3306/$DB"

#!/bin/bash
# Sets this machine up as the store's hosts (run as root, again without harm): MariaDB, 7z, smbd.
set -e
cd "$(dirname "$0")"
command -v mysqldump 7z smbd >/dev/null || {
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server p7zip-full samba
}
service mariadb start
mysql -e "CREATE DATABASE IF NOT EXISTS chromispos_test;
    CREATE USER IF NOT EXISTS 'dbuser'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
    GRANT ALL ON chromispos_test.* TO 'dbuser'@'localhost'"
ln -sf "$PWD/windows-program" '/usr/local/bin/"C:\Program'
id backup_user >/dev/null 2>&1 || useradd -M backup_user
mkdir -p /srv/TPV-TIENDA_hddbak/chromispos
chown -R backup_user /srv/TPV-TIENDA_hddbak
printf 'SMB_PASSWORD\nSMB_PASSWORD\n' | smbpasswd -c smb.conf -s -a backup_user
pgrep -x smbd >/dev/null || smbd -D -s "$PWD/smb.conf"

#!/bin/bash
# Stand-in for the server platform's sudo copy script, which this module does not hold. It is
# installed at /opt/webserver/workspaces/common/log/logtool/sudoCopy.sh and run through sudo by
# LogUtil.getCopyPath and LogUtil.downLoadNoRightsSolve: it copies a log file or folder that the
# caller cannot read into /var/log/runlog/ecm/foss/temp and gives the copy to the caller.
#
# sudoCopy.sh SOURCE NAME SUBDIRS ID
#   ID "query": copies SOURCE (a file, or a folder with its files) to TEMP/query/SOURCE
#   other ID:   copies the file NAME of the folder SOURCE to TEMP/ID/SOURCE/NAME
#   SUBDIRS "true" copies a folder's subfolders too.
set -e
temp=/var/log/runlog/ecm/foss/temp
src=$1
dest=$temp/$4$1
if [ "$4" != query ]; then
    src=$1/$2
    dest=$dest/$2
fi
if [ ! -e "$src" ]; then
    echo "sudoCopy.sh: $src does not exist" >&2
    exit 1
fi
mkdir -p "$(dirname "$dest")"
if [ -d "$src" ] && [ "$3" != true ]; then
    mkdir -p "$dest"
    find "$src" -maxdepth 1 -type f -exec cp -p {} "$dest"/ \;
else
    cp -rpT "$src" "$dest"
fi
chown -R "${SUDO_UID:-$(id -u)}:${SUDO_GID:-$(id -g)}" "$temp/$4"

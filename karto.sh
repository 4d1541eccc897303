#!/bin/sh
# Lance Karto depuis son dossier d'installation, où il lit karto.xml, stylept.fpt, ressources/ et help/.
# Le programme se construit par : mvn package
cd "$(dirname "$0")" || exit 2
exec java -jar target/karto.jar "$@"

#!/usr/bin/env bash
# Starts every stand-in of stubs/ on 127.0.0.1, then the connector (../run.sh) pointed at them by
# stubs/connector.properties. Press Enter to stop the connector; the stand-ins stop with it.
set -e
cd "$(dirname "$0")/.."
python3 stubs/relay/relay_stub.py --port 18080 & pids="$!"
python3 stubs/dms/dms_server.py --port 8801 --version 3.1 & pids="$pids $!"
python3 stubs/dmsbb/dmsbb_stub.py --port 18089 & pids="$pids $!"
python3 stubs/pass/pass_stub.py --port 18090 & pids="$pids $!"
python3 stubs/poi/poi_stub.py --port 18094 & pids="$pids $!"
python3 stubs/ordergateway/order_gateway.py 8802 & pids="$pids $!"
python3 stubs/update/update_server.py --port 18417 & pids="$pids $!"
python3 stubs/update/licence_server.py --port 18418 & pids="$pids $!"
trap 'kill $pids 2>/dev/null' EXIT
data=$(sed -n 's/.*-Dconnector.data=\([^ ]*\).*/\1/p' <<< "$JAVA_OPTS"); data=${data:-data}
if [ ! -f "$data/connector.properties" ]; then
  mkdir -p "$data"
  cat setup/setup_connector.properties stubs/connector.properties > "$data/connector.properties"
fi
./run.sh

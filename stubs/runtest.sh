#!/bin/sh
# Stand-in for the outside fault tolerance analyser:
# ./runtest.sh <netlist> <trials> <fault probability> <seed> <output file> <progress file>
# It hands on to CircuitTool.java beside it.
exec java "$(dirname "$(readlink -f "$0")")/CircuitTool.java" runtest "$@"

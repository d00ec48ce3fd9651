#!/bin/sh
# Stand-in for the outside simulator: ./sim.sh <netlist> <output file> <progress file>
# It hands on to CircuitTool.java beside it.
exec java "$(dirname "$(readlink -f "$0")")/CircuitTool.java" sim "$@"

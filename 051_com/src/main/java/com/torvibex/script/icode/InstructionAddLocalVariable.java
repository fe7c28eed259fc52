package com.torvibex.script.icode;

package agt

#!/usr/bin/env python3
"""Rewrites README.md's left-out section from build/left-out.txt, so the two always match."""
import re, pathlib
root = pathlib.Path(__file__).resolve().parent.parent
rows = []
for line in (root / "build/left-out.txt").read_text().splitlines():
    if line.strip() and not line.lstrip().startswith("#"):
        path, _, why = line.partition("#")
        rows.append(f"| `{path.strip()}` | {why.strip().replace('|', '/')} |")
table = "\n".join(["| file (under src/main/java) | why it is out |", "| --- | --- |", *rows])
readme = (root / "README.md").read_text()
start, end = "<!-- left-out:start -->", "<!-- left-out:end -->"
body = f"{start}\n{len(rows)} files are out of the build:\n\n{table}\n{end}"
readme = re.sub(re.escape(start) + ".*?" + re.escape(end), lambda m: body, readme, flags=re.S)
(root / "README.md").write_text(readme)
